/*
 * Draws a two-segment selector whose left and right halves each carry a label and an optional
 * count; the selected half is shown by swapping background drawables. The Status field picks
 * between two drawable sets and, for Profile, a fixed text colour. It is read whenever backgrounds
 * are painted, so setStatus should come before initRadioView. initRadioView sets the labels,
 * selects the left half and installs click handlers that repaint both halves and then notify the
 * optional listener. The selection exists only in the backgrounds and is stored nowhere else.
 */
package com.dorsarel.sharecircle.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsarel.sharecircle.R;

public class RadioView extends LinearLayout{
	
	private RelativeLayout mLeftLayout;
	private TextView mLeftView;
	private TextView mLeftNum;
	private RelativeLayout mRightLayout;
	private TextView mRightView;
	private TextView mRightNum;
	private OnRadioViewItemClickedListener mOnRadioViewItemClickedListener;
	
	/**
	 * Defaults to Message; changing it later does not repaint existing backgrounds or reset text
	 * colours, and only affects the next repaint.
	 */
	private Status mStatus = Status.Message;
	
	public static enum Status {
		Message,
		Profile
	}
	
	public void setStatus(Status status) {
		this.mStatus = status;
	}
	
	/**
	 * Adds the inflated layout at full width and wrapped height; the halves do nothing when tapped
	 * until initRadioView installs handlers.
	 */
	public RadioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);		
		View mView = mLayoutInflater.inflate(R.layout.view_radio, null);
		this.addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		mLeftLayout = (RelativeLayout)mView.findViewById(R.id.left_layout);
		mLeftView = (TextView)mView.findViewById(R.id.left_view);
		mLeftNum = (TextView)mView.findViewById(R.id.left_num);
		
		mRightLayout = (RelativeLayout)mView.findViewById(R.id.right_layout);
		mRightView = (TextView)mView.findViewById(R.id.right_view);
		mRightNum = (TextView)mView.findViewById(R.id.right_num);
	}
	
	public void initRadioView(Activity context, String leftText, String rightText) {
		initRadioView(context, leftText, rightText, null);
	}
	
	/**
	 * The listener may be null, because the handlers check it before each call. Calling this again
	 * replaces the labels, listener and handlers and reselects the left half.
	 */
	public void initRadioView(Activity context, String leftText, String rightText, OnRadioViewItemClickedListener onRadioViewItemClickedListener) {
		mLeftView.setText(leftText);
		mRightView.setText(rightText);
		selectedLeft();
		mOnRadioViewItemClickedListener = onRadioViewItemClickedListener;
		
		// Only Profile changes text colour here; Message keeps the layout's colours, and nothing
		// switches a Profile colour back.
		if (mStatus == Status.Profile) {
			mLeftView.setTextColor(0xff999999);
			mRightView.setTextColor(0xff999999);
		}
		
		mLeftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mStatus == Status.Message) {
					mLeftLayout.setBackgroundResource(R.drawable.radio_selected_left);
					mRightLayout.setBackgroundResource(R.drawable.radio_normal_right);
				} else {
					mLeftLayout.setBackgroundResource(R.drawable.radio_selected_left_profile);
					mRightLayout.setBackgroundResource(R.drawable.radio_normal_right_profile);
				}
				
				if (mOnRadioViewItemClickedListener != null) {
					mOnRadioViewItemClickedListener.onLeftClick();
				}
			}
		});
		
		mRightLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mStatus == Status.Message) {
					mRightLayout.setBackgroundResource(R.drawable.radio_selected_right);
					mLeftLayout.setBackgroundResource(R.drawable.radio_normal_left);
				} else {
					mRightLayout.setBackgroundResource(R.drawable.radio_selected_right_profile);
					mLeftLayout.setBackgroundResource(R.drawable.radio_normal_left_profile);
				}
				if (mOnRadioViewItemClickedListener != null) {
					mOnRadioViewItemClickedListener.onRightClick();
				}
			}
		});
	}
	
	/**
	 * Only positive counts are shown: 5 displays "5", while 0 or -3 clear the text, the same as
	 * clearLeftNum.
	 */
	public void setLeftNum(int num) {
		if (num > 0) {
			mLeftNum.setText("" + num);
		} else {
			mLeftNum.setText("");
		}
	}
	
	public void setRightNum(int num) {
		if (num > 0) {
			mRightNum.setText("" + num);
		} else {
			mRightNum.setText("");
		}
	}
	
	public void clearLeftNum() {
		mLeftNum.setText("");
	}
	
	public void clearRightNum() {
		mRightNum.setText("");
	}
	
	public void selectedLeft() {
		if (mStatus == Status.Message) {
			mLeftLayout.setBackgroundResource(R.drawable.radio_selected_left);
			mRightLayout.setBackgroundResource(R.drawable.radio_normal_right);
		} else {
			mLeftLayout.setBackgroundResource(R.drawable.radio_selected_left_profile);
			mRightLayout.setBackgroundResource(R.drawable.radio_normal_right_profile);
		}
		
	}
	
	public void selectedRight() {
		if (mStatus == Status.Message) {
			mLeftLayout.setBackgroundResource(R.drawable.radio_normal_left);
			mRightLayout.setBackgroundResource(R.drawable.radio_selected_right);
		} else {
			mLeftLayout.setBackgroundResource(R.drawable.radio_normal_left_profile);
			mRightLayout.setBackgroundResource(R.drawable.radio_selected_right_profile);
		}
	}
	
	public interface OnRadioViewItemClickedListener {
		public void onLeftClick();
		public void onRightClick();
	}
}
