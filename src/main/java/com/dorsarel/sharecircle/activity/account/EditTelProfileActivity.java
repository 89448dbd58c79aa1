/*
 * Lets the user edit their mobile number and choose whether it is shown publicly, then saves both
 * to the server. The field is filled from the cached current user and the checkbox from a locally
 * stored flag, after which a server fetch of the contact setting overrides the checkbox. Tapping
 * save validates the number, sends the profile edit, returns the number to the caller and
 * finishes. Once the edit succeeds, the callback saves the profile, stores the flag and pushes the
 * contact setting.
 */
package com.dorsarel.sharecircle.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.model.ContactSetting;
import com.dorsarel.sharecircle.view.ActionBar2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTelProfileActivity extends XCircleBaseActivity {
	public static String TAG = "EditProfileActivity";
	/**
	 * Local preference key holding the inverse of the checkbox state, so the stored flag and the
	 * server's mobile setting both equal not-checked.
	 */
	public static final String SETTING_NOTIFY_LIKE = "SETTING_CONTACT_MOBILE";

	private EditText mNameEditText;
	private ActionBar2 mActionBar;
	private CheckBox mPublicSwitch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile_phone);
		initView();
	}

	private void initView() {
		initActionBar();

		mNameEditText = (EditText) findViewById(R.id.edit_name_editText);
		if (! StrUtils.isEmpty(XCircleApplication.mCurrentUser.mobile)) {
			mNameEditText.setText(XCircleApplication.mCurrentUser.mobile);
		}
		mPublicSwitch = (CheckBox) findViewById(R.id.profile_mobile_public);
		boolean isPublic = XCircleApplication.getBoolean(SETTING_NOTIFY_LIKE);
		// The checkbox is shown inverted: a stored true leaves it unchecked.
		mPublicSwitch.setChecked(!isPublic);


		//设置自动获取焦点
		mNameEditText.setFocusable(true);
		mNameEditText.requestFocus();

		//弹出软键盘
		Handler handler = new Handler();
		// Runs 100 ms after focus was requested; the keyboard is toggled on only if the field
		// still holds focus, and is hidden otherwise.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)mNameEditText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if(mNameEditText.hasFocus()){
					inputManager.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					inputManager.hideSoftInputFromWindow(mNameEditText.getWindowToken(), 0);
				}
			}
		}, 100);

		APIConnectionManager.getContactSetting(new APIConnectionManager.ConnectionHandler() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish(APIConnectionManager.ConnectionResult result, final Object responseObj) {
				if (APIConnectionManager.ConnectionResult.OK == result) {
					final ContactSetting setting = (ContactSetting)responseObj;
					// The checkbox is changed through runOnUiThread, and the server value replaces
					// the locally stored one read above; any result other than OK keeps the local
					// value.
					EditTelProfileActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mPublicSwitch.setChecked(! setting.mobile);
						}
					});
				}
			}
		});
	}

	/**
	 * Accepts exactly 11 digits starting with 13 plus any digit, 15 plus any digit but 4, or 18
	 * plus 0 or 5-9. For example, 13812345678 matches as 138 followed by eight digits, while
	 * 15412345678 fails on the 4.
	 */
	private boolean isMobileNum(String num) {
		String str="((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}";
		Pattern p = Pattern.compile(str);
		Matcher m=p.matcher(num);
		return m.matches();
	}
	private void initActionBar() {
		mActionBar = (ActionBar2)findViewById(R.id.actionbar);
		mActionBar.initActionBar(EditTelProfileActivity.this, "", R.drawable.selector_back, "手机",
				-1, "保存", new ActionBar2.OnActionBarItemClickListener() {
			@Override
			public void onRightClick() {
				// The trimmed text is checked for empty first; an invalid number clears the field
				// and keeps the screen open.
				if (StrUtils.isEmpty(mNameEditText.getText().toString().trim())) {
					ToastUtil.showMessage("手机号码不能为空");
				} else {
					if(isMobileNum(mNameEditText.getText().toString().trim())){
						// The edit request is sent before finish, and the caller gets the trimmed
						// number in the result extra without waiting for the server.
						updateProfile("mobile", mNameEditText.getText().toString().trim());
						Intent intent = new Intent();
						intent.putExtra("result", mNameEditText.getText().toString().trim());
						setResult(RESULT_OK, intent);
						finish();
					}else{
						ToastUtil.showMessage("请输入有效手机号！");
						mNameEditText.setText("");
					}

				}

			}

			@Override
			public void onLeftClick() {
				finish();
			}
		});
	}

	private void updateProfile(String key, String value) {
		int userId = XCircleApplication.mCurrentUser.userId;
		APIConnectionManager.editProfile(userId, key, value, new APIConnectionManager.ConnectionHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
				if (APIConnectionManager.ConnectionResult.OK == result) {
					Log.d(TAG, "===========>Update profile success!");
					// The contact setting is sent only after the profile edit succeeds; on failure
					// neither the local flag nor the server setting changes.
					XCircleApplication.saveCurrentProfile();

					// Email is sent as null, and mobile carries not-checked.
					ContactSetting setting = new ContactSetting();
					setting.email = null;
					setting.mobile = ! mPublicSwitch.isChecked();
					XCircleApplication.save(SETTING_NOTIFY_LIKE, !mPublicSwitch.isChecked());

					APIConnectionManager.updateContactSetting(setting, new APIConnectionManager.ConnectionHandler() {
						@Override
						public void onStart() {

						}

						@Override
						public void onFinish(APIConnectionManager.ConnectionResult result, final Object responseObj) {
							if (APIConnectionManager.ConnectionResult.OK == result) {
								Log.e("CONTACT SETTING", "update contact setting success");
							}
						}
					});

				} else {
					Log.d(TAG, "===========>Update profile failed!");
				}
			}
		});
	}
}
