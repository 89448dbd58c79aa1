/*
 * Title bar that inflates view_action_bar with a left icon, a middle title and a right icon.
 * initActionBar sets the images and title and wires both containers. Without a listener, the left
 * side finishes the activity and the right does nothing. With one, each click calls it and
 * disables the container for 500 ms, so repeated taps in that window are ignored.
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

public class ActionBar extends LinearLayout {
	private ImageView mLeft;
	private TextView mMiddle;
	private ImageView mRight;
	private Context mContext;
	private View mView;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		mView = LayoutInflater.from(context).inflate(R.layout.view_action_bar, null);

		addView(mView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mLeft = (ImageView) mView.findViewById(R.id.actionbar_left);
		mMiddle = (TextView) mView.findViewById(R.id.actionbar_middle);
		mRight = (ImageView) mView.findViewById(R.id.actionbar_right);
		mMiddle.setText("");
	}

	@Override
	public void setBackgroundColor(int color) {
		// The colour goes to the inflated child, which covers this layout.
		mView.setBackgroundColor(color);
	}

	/**
	 * 以默认返回按钮和标题初始化界面，左边点击关闭activity
	 * 
	 * @param title
	 *            中间显示的标题
	 */
	public void initActionBar(Activity context, String title) {
		// Passing -1 for the middle and right resources keeps their layout images.
		initActionBar(context, null, R.drawable.selector_back, title,-1, null,-1,	null);
	}
	
	public interface OnActionBarItemClickListener {
		public void onLeftClick();  //若不设置此接口，则点击效果默认为关闭activity
		
		public void onRightClick();
	}
	/**
	 * 对界面的初始化，资源值不大于0时保留原图片
	 * 
	 * @param leftResource
	 * @param middleResource
	 * @param rightResource
	 * @param listener
	 */
	public void initActionBar(final Activity context, String left, int leftResource, String middle,
			int middleResource, String right, int rightResource, final OnActionBarItemClickListener listener) {

		// Resources of 0 or below leave the current image unchanged.
		if (leftResource > 0) {
			mLeft.setImageResource(leftResource);
		}

		if (middleResource > 0) {
			mMiddle.setCompoundDrawables(mContext.getResources().getDrawable(middleResource), null, null, null);
		}

		if (rightResource > 0) {
			mRight.setImageResource(rightResource);
		}
		
		// A null title keeps the empty text set in the constructor.
		if (middle != null) {
			mMiddle.setText(middle);
		}

		findViewById(R.id.ab_left_container).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (listener == null) {
					context.finish();
				} else {
					listener.onLeftClick();
					// Re-enabled 500 ms later; until then further taps on this side do nothing.
					v.setEnabled(false);
					v.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							v.setEnabled(true);
						}
					}, 500);
				}
			}
		});
		
		findViewById(R.id.ab_right_container).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (listener != null) {
							listener.onRightClick();
							v.setEnabled(false);
							v.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									v.setEnabled(true);
								}
							}, 500);
						}
					}
				});
	}

	public ImageView getLeftView() {
		return mLeft;
	}

	public ImageView getRightView() {
		return mRight;
	}
}
