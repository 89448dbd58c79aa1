/*
 * A cancel/confirm dialog. Only the confirm button is forwarded to the caller's listener, with the
 * confirm view as the argument. Any click on either button, or a touch outside, closes it.
 */
package com.dorsarel.sharecircle.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dorsarel.sharecircle.R;

public class CommentDeleteDialog extends Dialog implements View.OnClickListener {
	
	private View.OnClickListener mOnClickListener = null; 

	public CommentDeleteDialog(Context context, View.OnClickListener clickListener)	{
		super(context, R.style.trans_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_comment_delete_dialog);
		// A touch outside closes the dialog without calling the listener.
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
			// A null listener is allowed; confirm then only dismisses.
			if(mOnClickListener != null)	{
				mOnClickListener.onClick(mSubmitBtn);
			}
			break;
		default:
			break;
		}
		// This runs for both buttons, so the dialog closes after every click.
		this.dismiss();
	}
	
}
