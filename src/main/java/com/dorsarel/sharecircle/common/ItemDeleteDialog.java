/*
 * A cancel/confirm delete dialog. Confirm forwards the confirm view to the caller's listener, then
 * disables that button for 2000 ms. Both buttons and an outside touch close the dialog.
 */
package com.dorsarel.sharecircle.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dorsarel.sharecircle.R;

public class ItemDeleteDialog extends Dialog implements View.OnClickListener {
	
	private View.OnClickListener mOnClickListener = null; 

	public ItemDeleteDialog(Context context, View.OnClickListener clickListener)	{
		super(context, R.style.trans_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.item_delete_dialog);
		setCanceledOnTouchOutside(true);
		mOnClickListener = clickListener;
		
		mCancelBtm = findViewById(R.id.confirm_cancel);
		mSubmitBtn = findViewById(R.id.confirm_submit);
		mCancelBtm.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}
	
	private View mCancelBtm;			//取消按钮
	private View mSubmitBtn;			//确定按钮
	

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.confirm_submit:
			if(mOnClickListener != null)	{
				mOnClickListener.onClick(mSubmitBtn);
				// The button is disabled only when a listener exists. It is re-enabled by a post
				// on the button's own message queue 2000 ms later.
				mSubmitBtn.setEnabled(false);
				mSubmitBtn.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mSubmitBtn.setEnabled(true);
					}
				}, 2000);
			}
			break;
		default:
			break;
		}
		// Dismissal happens right away; it does not wait for the 2000 ms re-enable.
		this.dismiss();
	}
	
}
