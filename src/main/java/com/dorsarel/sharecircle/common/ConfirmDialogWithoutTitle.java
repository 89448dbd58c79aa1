/*
 * A confirmation dialog with no title, where the caller sets the message and both button labels.
 * Each button calls the matching method on the given listener and then dismisses the dialog.
 * onClickListener must not be null, because both handlers call it without a check.
 */
package com.dorsarel.sharecircle.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorsarel.sharecircle.R;

public class ConfirmDialogWithoutTitle extends Dialog {

	private TextView mContent;

	private TextView mLeftButton;
	private TextView mRightButton;

	public interface OnClickDialogButtonListener extends View.OnClickListener {
		public void onDialogLeftButtonClick();

		public void onDialogRightButtonClick();
	}

	public ConfirmDialogWithoutTitle(Context context, String content,
			String leftButton, String rightButton,
			final OnClickDialogButtonListener onClickListener) {
		super(context, R.style.trans_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setCanceledOnTouchOutside(true) on an Android Dialog also makes it cancelable, so after
		// these two lines an outside touch still closes the dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.view_confirm_dialog_without_title);

		mContent = (TextView) findViewById(R.id.confirm_content);
		mContent.setText(content);

		mLeftButton = (TextView) findViewById(R.id.left_button);
		mRightButton = (TextView) findViewById(R.id.right_button);

		mLeftButton.setText(leftButton);
		mRightButton.setText(rightButton);

		mLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so it sees the dialog still showing.
				onClickListener.onDialogLeftButtonClick();
				ConfirmDialogWithoutTitle.this.dismiss();
			}
		});
		mRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickListener.onDialogRightButtonClick();
				ConfirmDialogWithoutTitle.this.dismiss();

			}
		});
	}

}
