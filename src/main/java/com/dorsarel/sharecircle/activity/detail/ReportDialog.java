/*
 * Shows an untitled dialog that collects a report reason for one item id and sends it through
 * APIConnectionManager.reportItem. If the reason is blank, submit only shows a toast and the
 * dialog stays open. Otherwise the request starts and the dialog closes at once, and the outcome
 * toast arrives later from the callback.
 */
package com.dorsarel.sharecircle.activity.detail;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;

public class ReportDialog extends Dialog {
    private EditText mEditText;
    private int itemId;

    public ReportDialog(Context context, int id) {
        super(context, R.style.trans_dialog);
        // On Android this must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_report_dialog);
        setCanceledOnTouchOutside(true);
        itemId = id;
        mEditText = (EditText) findViewById(R.id.report_content);
        findViewById(R.id.report_submit).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Trimming first means a reason made only of spaces counts as empty.
                String s = mEditText.getText().toString().trim();
                if (StrUtils.isEmpty(s)) {
                    ToastUtil.showMessage("该填写举报理由");
                } else {
                    APIConnectionManager.reportItem(itemId, s, new APIConnectionManager.ConnectionHandler() {

                        public void onStart() {

                        }

                        public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
                            if (APIConnectionManager.ConnectionResult.OK == result) {
                                ToastUtil.showMessage("举报成功，我们会尽快处理");
                            } else {
                                // On failure the response is read as an Integer error code. 30000
                                // gets the item-missing message and 30001 the already-reported
                                // message. Any other code shows nothing.
                                int errors = (Integer) responseObj;
                                if (errors == 30000) {
                                    ToastUtil.showMessage("该物品不存在");
                                } else if (errors == 30001) {
                                    ToastUtil.showMessage("你已经举报过该物品");
                                }
                            }

                        }
                    });
                    // Runs right after the request starts, without waiting for onFinish.
                    dismiss();
                }
            }
        });
        findViewById(R.id.report_cancel).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
