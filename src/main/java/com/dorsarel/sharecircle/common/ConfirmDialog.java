/*
 * A titled confirmation dialog whose button texts can be chosen. Clicks go to the caller's
 * listener in one of two ways: an OnClickDialogButtonListener gets separate left and right
 * callbacks, while a plain OnClickListener hears only about confirm. The dialog dismisses itself
 * after either button.
 */
package com.dorsarel.sharecircle.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorsarel.sharecircle.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
	
	private View.OnClickListener mOnClickListener = null; 

	public ConfirmDialog(Context context, String title, String content, View.OnClickListener clickListener)	{
		// Default button labels for confirm and cancel.
		this(context,title,content,"确定","取消",clickListener);
	}
	
	public ConfirmDialog(Context context, String title, String content, String sureText, String cancelText, View.OnClickListener clickListener) {
		super(context, R.style.trans_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_confirm_dialog);

		mOnClickListener = clickListener;
		mCancelBtn = (TextView) findViewById(R.id.confirm_cancel);
		mSubmitBtn = (TextView) findViewById(R.id.confirm_submit);
		mTitle = (TextView) findViewById(R.id.confirm_title);
		mContent = (TextView) findViewById(R.id.confirm_content);
		mCancelBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);

		mCancelBtn.setText(cancelText);
		mSubmitBtn.setText(sureText);
		mTitle.setText(title);
		mContent.setText(content);
		setCanceledOnTouchOutside(true);
	}
	
	private TextView mTitle;
	private TextView mContent;
	private TextView mCancelBtn;			//取消按钮
	private TextView mSubmitBtn;			//确定按钮
	
	public void setContentGravity(int gravity){
		mContent.setGravity(gravity);
	}
	
	/**
	 * Implement this instead of a plain OnClickListener to be told about cancel as well as
	 * confirm.
	 */
	public static interface OnClickDialogButtonListener extends View.OnClickListener{
		public void onDialogLeftButtonClick();
		public void onDialogRightButtonClick();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.confirm_cancel:
			// A plain OnClickListener gets no call for cancel; the dialog simply closes.
			if(mOnClickListener != null && mOnClickListener instanceof OnClickDialogButtonListener)	{
				((OnClickDialogButtonListener)mOnClickListener).onDialogLeftButtonClick();
			}
			break;
		case R.id.confirm_submit:
			// The typed interface is checked first, so its implementers never get onClick, even
			// though they are OnClickListeners too.
			if(mOnClickListener != null && mOnClickListener instanceof OnClickDialogButtonListener)	{
				((OnClickDialogButtonListener)mOnClickListener).onDialogRightButtonClick();
			} else 
			if(mOnClickListener != null)	{
				mOnClickListener.onClick(mSubmitBtn);
			}
			break;
		default:
			break;
		}
		// Dismisses after any click, whichever listener form was given.
		this.dismiss();
	}
	
}
