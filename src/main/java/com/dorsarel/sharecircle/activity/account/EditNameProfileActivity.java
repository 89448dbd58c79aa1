/*
 * Lets the user edit their display name and hands it back to the calling screen instead of saving
 * it here. The field is prefilled from XCircleApplication.mCurrentUser and focused, and the soft
 * keyboard is requested shortly after. Save returns the trimmed name as the "result" extra with
 * RESULT_OK; back closes without setting a result.
 */
package com.dorsarel.sharecircle.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.view.ActionBar2;

public class EditNameProfileActivity extends XCircleBaseActivity {

    private ActionBar2 mActionBar;
    private EditText mNameEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_profile_name);

        initView();
    }

    private void initView() {

        initActionBar();

        mNameEditText = (EditText) findViewById(R.id.edit_name_editText);

        // An empty current name leaves the field blank.
        if (!StrUtils.isEmpty(XCircleApplication.mCurrentUser.name)) {
            mNameEditText.setText(XCircleApplication.mCurrentUser.name);
        }

        mNameEditText.setFocusable(true);
        mNameEditText.requestFocus();
        // The keyboard request is posted 100 ms later, after onCreate returns. It toggles the
        // keyboard only if the field still holds focus, and hides it otherwise.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mNameEditText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mNameEditText.hasFocus()) {
                    inputManager.toggleSoftInput(0, 2);
                } else {
                    inputManager.hideSoftInputFromWindow(mNameEditText.getWindowToken(), 0);
                }
            }
        }, 100);
    }

    private void initActionBar() {
        mActionBar = (ActionBar2) findViewById(R.id.actionbar);
        mActionBar.initActionBar(this, "", R.drawable.selector_back, "名字", -1, "保存",
                new ActionBar2.OnActionBarItemClickListener() {
                    @Override
                    public void onRightClick() {
                        // The name is checked after trimming: it must be non-empty and at most 24
                        // characters. "  Ann  " is accepted and returned as "Ann", while a blank
                        // entry shows a toast and keeps the screen open.
                        if (StrUtils.isEmpty(mNameEditText.getText().toString().trim())) {
                            ToastUtil.showMessage("名字不能为空！");
                            return;
                        }
                        if (mNameEditText.getText().toString().trim().length() > 24) {
                            ToastUtil.showMessage("名字长度不能超过24个字符！");
                            return;
                        }

                        Intent intent = new Intent();
                        intent.putExtra("result", mNameEditText.getText().toString().trim());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onLeftClick() {
                        finish();
                    }
                });
    }

}
