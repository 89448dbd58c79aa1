/*
 * Untitled one-button dialog that shows a message and dismisses when its confirm text or the area
 * outside it is tapped.
 */
package com.dorsarel.sharecircle.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorsarel.sharecircle.R;

public class TipDialog extends Dialog implements View.OnClickListener{
    private TextView mSubmitBtn;
    private TextView mContent;    

    public TipDialog(Context context,String content){
        super(context, R.style.trans_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_tip_dialog);
        mSubmitBtn = (TextView) findViewById(R.id.confirm_submit);
        mContent = (TextView) findViewById(R.id.confirm_content);
        mSubmitBtn.setOnClickListener(this); 
        mContent.setText(content);
        setCanceledOnTouchOutside(true);
    }
    
    /**
     * Aligns only the message text; the button keeps its layout.
     */
    public void setContentGravity(int gravity) {
    	mContent.setGravity(gravity);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

}
