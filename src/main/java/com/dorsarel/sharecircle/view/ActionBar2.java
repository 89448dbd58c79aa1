/*
 * Title bar like ActionBar, but its right side is a text label that is hidden when empty. The
 * title is always replaced. Without a listener, tapping either side finishes the activity;
 * otherwise the matching callback runs, with no click delay.
 */
package com.dorsarel.sharecircle.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsarel.sharecircle.R;

public class ActionBar2 extends LinearLayout {
	private Context mContext;
	private ImageView mLeft;
	private TextView mMiddle;
	private TextView mRight;

	public ActionBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		View view = LayoutInflater.from(context).inflate(R.layout.view_action_bar2, null);

		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mLeft = (ImageView) view.findViewById(R.id.actionbar_left);
		mMiddle = (TextView) view.findViewById(R.id.actionbar_middle);
		mRight = (TextView) view.findViewById(R.id.actionbar_right);
	}

	/**
	 * 以默认返回按钮和标题初始化界面，右边文字隐藏，点击关闭activity
	 * 
	 * @param title
	 *            中间显示的标题
	 */
	public void initActionBar(Activity context, String title) {
		// A null right text leaves the right label hidden.
		initActionBar(context, null, R.drawable.selector_back, title, -1, null, null);
	}

	/**
	 * 对界面的初始化，右边文字为空时隐藏
	 * 
	 * @param leftResource
	 * @param middleResource
	 * @param right
	 * @param listener
	 */
	public void initActionBar(final Activity context, String left, int leftResource, String middle,
			int middleResource, String right, final OnActionBarItemClickListener listener) {

		if (leftResource > 0) {
			mLeft.setImageResource(leftResource);
		}

		if (middleResource > 0) {
			mMiddle.setCompoundDrawables(mContext.getResources().getDrawable(middleResource), null, null, null);
		}

		// Set even when null, so a null title clears the text.
		mMiddle.setText(middle);
		mRight.setText(right);
		if (right == null || right.trim().length() == 0) {
			// INVISIBLE keeps the label's space; nothing here makes it visible again on a later
			// call.
			mRight.setVisibility(View.INVISIBLE);
		}

		findViewById(R.id.ab_left_container).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener == null) {
					context.finish();
				} else {
					listener.onLeftClick();
				}
			}
		});

		// Bound to the label itself rather than a container, so an invisible label takes no taps.
		mRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener == null) {
					context.finish();
				} else {
					listener.onRightClick();
				}
			}
		});
	}

	public ImageView getLeftView() {
		return mLeft;
	}

	public TextView getRightView() {
		return mRight;
	}

	/**
	 * Separate from ActionBar's interface of the same name, so implementations of one don't fit
	 * the other.
	 */
	public interface OnActionBarItemClickListener {
		public void onLeftClick(); // 若不设置此接口，则点击效果默认为关闭activity

		public void onRightClick();
	}

}
