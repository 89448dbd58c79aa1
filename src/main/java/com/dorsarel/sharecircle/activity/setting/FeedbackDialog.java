/*
 * Dialog that collects free-text feedback and sends it through APIConnectionManager.feedBack.
 * Submit trims the text and, if it is empty, shows a toast and keeps the dialog open; otherwise it
 * starts the request and dismisses at once, and the result toast appears later from the handler.
 * Cancel only dismisses.
 */
package com.dorsarel.sharecircle.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;

public class FeedbackDialog extends Dialog {
    private EditText mEditText;
    private TextView mTitle;
    private Button mSubmit;

    public FeedbackDialog(Context context) {
        // The title feature has to be requested before setContentView, which is why the no-title
        // call comes first.
        super(context, R.style.trans_dialog);

        // To set a window without title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // To set the dialog to touch outside needs to be closed.
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.view_report_dialog);

        mEditText = (EditText)findViewById(R.id.report_content);
        mTitle = (TextView)findViewById(R.id.report_title);
        mSubmit = (Button)findViewById(R.id.report_submit);
        // The shared report layout is relabelled here for feedback, with new button text, a new
        // title and an empty hint.
        mSubmit.setText("提交");
        mTitle.setText("意见反馈");
        mEditText.setHint("");

        findViewById(R.id.report_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mEditText.getText().toString().trim();
                // Whitespace-only input trims to empty and is rejected with a prompt toast.
                if (StrUtils.isEmpty(content)) {
                    ToastUtil.showMessage("请填写反馈内容");
                } else {
                    //提交反馈
                    APIConnectionManager.feedBack(mEditText.getText().toString().trim(), new APIConnectionManager.ConnectionHandler() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinish(APIConnectionManager.ConnectionResult connectionResult, Object object) {
                            if (APIConnectionManager.ConnectionResult.OK == connectionResult) {
                                ToastUtil.showMessage("感谢您的反馈！");
                            } else {
                                ToastUtil.showMessage("反馈提交失败");
                            }
                        }
                    });

                    // Dismissal does not wait for onFinish, so the outcome is reported by toast
                    // after the dialog has closed.
                    dismiss();
                }
            }
        });
        findViewById(R.id.report_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
