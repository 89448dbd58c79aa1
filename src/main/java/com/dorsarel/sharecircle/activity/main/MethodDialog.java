/*
 * Shows a three-choice dialog for how an item will be published. Each button writes a method id
 * and a display label onto the shared PublishData singleton's item. It then opens PublishActivity
 * and dismisses itself, so PublishActivity reads the choice from that singleton rather than from
 * the Intent.
 */
package com.dorsarel.sharecircle.activity.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.publish.PublishActivity;
import com.dorsarel.sharecircle.activity.publish.PublishData;

public class MethodDialog extends Dialog implements View.OnClickListener {
    private Context mContext;

    public MethodDialog(Context context) {
        super(context, R.style.trans_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_method_dialog);
        // Tapping outside closes the dialog without touching PublishData or starting
        // PublishActivity.
        setCanceledOnTouchOutside(true);
        this.mContext = context;
        findViewById(R.id.method_pop_transaction).setOnClickListener(this);
        findViewById(R.id.method_pop_exchange).setOnClickListener(this);
        findViewById(R.id.method_pop_donate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Mapping used by the publish flow: exchange sets id 1, donate sets id 2, transaction sets
        // id 3.
        switch (v.getId()) {
            case R.id.method_pop_exchange:
                PublishData.getInstantce().item.exchangeMethodId = 1;
                PublishData.getInstantce().item.exchangeMethodName = "发布待交换物品";
                break;
            case R.id.method_pop_donate:
                PublishData.getInstantce().item.exchangeMethodId = 2;
                PublishData.getInstantce().item.exchangeMethodName = "发布待赠送物品";
                break;
            case R.id.method_pop_transaction:
                PublishData.getInstantce().item.exchangeMethodId = 3;
                PublishData.getInstantce().item.exchangeMethodName = "发布待交易物品";
                break;
            // Any other view id leaves the method fields unchanged but still opens PublishActivity
            // below.
            default:
                break;
        }
        // PublishActivity is started before the dialog is dismissed, so the choice is already
        // stored when it launches.
        mContext.startActivity(new Intent(mContext, PublishActivity.class));
        this.dismiss();
    }
}
