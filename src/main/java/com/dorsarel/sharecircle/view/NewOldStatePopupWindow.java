/*
 * Builds a full-width popup offering up to six item-condition choices, one per row view in the
 * inflated layout. The constructor hides all six rows, then reveals the first N rows in fixed
 * order and labels them with the names of the first N Quality entries, where N is the list size.
 * Empty, null or longer-than-six lists leave every row hidden. setOnClickListener then attaches
 * one shared listener to all six rows, so the caller tells choices apart by the clicked view.
 */
package com.dorsarel.sharecircle.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.model.Quality;

import java.util.List;

public class NewOldStatePopupWindow extends PopupWindow {
	
	/**
	 * Row fields in the order all_new, ninty_percent, eighty_percent, seventy_percent,
	 * sixty_percent, fifty_percent; list positions 0 to 5 fill them in that order.
	 */
	private TextView mWholeNewTextView;
	private TextView mNintyPercentTextView;
	private TextView mEightyPercentTextView;
	private TextView mSeventyPercentTextView;
	private TextView mSixtyPercentTextView;
	private TextView mFiftyPercentTextView;
	
	/**
	 * Holds the last listener passed in; the rows receive it directly in setOnClickListener.
	 */
	private View.OnClickListener mOnClickListener;
	
	/**
	 * Only the size of qualityList and each entry's name field are read, and the list itself is
	 * not kept.
	 */
	public NewOldStatePopupWindow(Context context, List<Quality> qualityList) {
		super(context);
		
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		// Inflated with a null parent, so layout params on the layout root are not applied; the
		// width and height set on the window below decide its size.
		View mPopUpView = mLayoutInflater.inflate(R.layout.pop_up_window_new_old_status, null);
		this.setContentView(mPopUpView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Making the window focusable lets its rows and the back key receive input while it is
		// showing.
		this.setFocusable(true);
		/**
		 * 全新
		 */
		mWholeNewTextView = (TextView)mPopUpView.findViewById(R.id.all_new);
		// Every row starts GONE rather than INVISIBLE, so rows the switch below does not reveal
		// take no space.
		mWholeNewTextView.setVisibility(View.GONE);
		
		/**
		 * 9成新
		 */
		mNintyPercentTextView = (TextView)mPopUpView.findViewById(R.id.ninty_percent);
		mNintyPercentTextView.setVisibility(View.GONE);
		
		/**
		 * 8成新 
		 */
		mEightyPercentTextView = (TextView)mPopUpView.findViewById(R.id.eighty_percent);
		mEightyPercentTextView.setVisibility(View.GONE);
		
		/**
		 * 7成新
		 */
		mSeventyPercentTextView = (TextView)mPopUpView.findViewById(R.id.seventy_percent);
		mSeventyPercentTextView.setVisibility(View.GONE);

		/**
		 * 6成新
		 */
		mSixtyPercentTextView = (TextView)mPopUpView.findViewById(R.id.sixty_percent);
		mSixtyPercentTextView.setVisibility(View.GONE);
		
		/**
		 * 5成新
		 */
		mFiftyPercentTextView = (TextView)mPopUpView.findViewById(R.id.fifty_percent);
		mFiftyPercentTextView.setVisibility(View.GONE);
		
		// Null or empty input returns here with all six rows hidden, but the window is fully set
		// up and can still be shown.
		if (qualityList == null || qualityList.size() <= 0) {
			return;
		}
		
		// Each case fills rows cumulatively: size n shows the first n rows and sets row i to entry
		// i's name. For example, three entries show all_new, ninty_percent and eighty_percent with
		// the names of entries 0, 1 and 2, while the last three rows stay GONE.
		switch (qualityList.size()) {
		case 1:
			mWholeNewTextView.setVisibility(View.VISIBLE);
			mWholeNewTextView = (TextView)mPopUpView.findViewById(R.id.all_new);
			mWholeNewTextView.setText(qualityList.get(0).name);
			break;
		case 2:
			mWholeNewTextView.setVisibility(View.VISIBLE);
			mWholeNewTextView = (TextView)mPopUpView.findViewById(R.id.all_new);
			mWholeNewTextView.setText(qualityList.get(0).name);
			
			mNintyPercentTextView.setVisibility(View.VISIBLE);
			mNintyPercentTextView = (TextView)mPopUpView.findViewById(R.id.ninty_percent);
			mNintyPercentTextView.setText(qualityList.get(1).name);
			break;
		case 3:
			mWholeNewTextView.setVisibility(View.VISIBLE);
			mWholeNewTextView = (TextView)mPopUpView.findViewById(R.id.all_new);
			mWholeNewTextView.setText(qualityList.get(0).name);
			
			mNintyPercentTextView.setVisibility(View.VISIBLE);
			mNintyPercentTextView = (TextView)mPopUpView.findViewById(R.id.ninty_percent);
			mNintyPercentTextView.setText(qualityList.get(1).name);
			
			mEightyPercentTextView.setVisibility(View.VISIBLE);
			mEightyPercentTextView = (TextView)mPopUpView.findViewById(R.id.eighty_percent);
			mEightyPercentTextView.setText(qualityList.get(2).name);
			break;
		case 4:
			mWholeNewTextView.setVisibility(View.VISIBLE);
			mWholeNewTextView = (TextView)mPopUpView.findViewById(R.id.all_new);
			mWholeNewTextView.setText(qualityList.get(0).name);
			
			mNintyPercentTextView.setVisibility(View.VISIBLE);
			mNintyPercentTextView = (TextView)mPopUpView.findViewById(R.id.ninty_percent);
			mNintyPercentTextView.setText(qualityList.get(1).name);
			
			mEightyPercentTextView.setVisibility(View.VISIBLE);
			mEightyPercentTextView = (TextView)mPopUpView.findViewById(R.id.eighty_percent);
			mEightyPercentTextView.setText(qualityList.get(2).name);
			
			mSeventyPercentTextView.setVisibility(View.VISIBLE);
			mSeventyPercentTextView = (TextView)mPopUpView.findViewById(R.id.seventy_percent);
			mSeventyPercentTextView.setText(qualityList.get(3).name);
			break;
		case 5:
			mWholeNewTextView.setVisibility(View.VISIBLE);
			mWholeNewTextView = (TextView)mPopUpView.findViewById(R.id.all_new);
			mWholeNewTextView.setText(qualityList.get(0).name);
			
			mNintyPercentTextView.setVisibility(View.VISIBLE);
			mNintyPercentTextView = (TextView)mPopUpView.findViewById(R.id.ninty_percent);
			mNintyPercentTextView.setText(qualityList.get(1).name);
			
			mEightyPercentTextView.setVisibility(View.VISIBLE);
			mEightyPercentTextView = (TextView)mPopUpView.findViewById(R.id.eighty_percent);
			mEightyPercentTextView.setText(qualityList.get(2).name);
			
			mSeventyPercentTextView.setVisibility(View.VISIBLE);
			mSeventyPercentTextView = (TextView)mPopUpView.findViewById(R.id.seventy_percent);
			mSeventyPercentTextView.setText(qualityList.get(3).name);
			
			mSixtyPercentTextView.setVisibility(View.VISIBLE);
			mSixtyPercentTextView = (TextView)mPopUpView.findViewById(R.id.sixty_percent);
			mSixtyPercentTextView.setText(qualityList.get(4).name);
			break;
		case 6:
			mWholeNewTextView.setVisibility(View.VISIBLE);
			mWholeNewTextView = (TextView)mPopUpView.findViewById(R.id.all_new);
			mWholeNewTextView.setText(qualityList.get(0).name);
			
			mNintyPercentTextView.setVisibility(View.VISIBLE);
			mNintyPercentTextView = (TextView)mPopUpView.findViewById(R.id.ninty_percent);
			mNintyPercentTextView.setText(qualityList.get(1).name);
			
			mEightyPercentTextView.setVisibility(View.VISIBLE);
			mEightyPercentTextView = (TextView)mPopUpView.findViewById(R.id.eighty_percent);
			mEightyPercentTextView.setText(qualityList.get(2).name);
			
			mSeventyPercentTextView.setVisibility(View.VISIBLE);
			mSeventyPercentTextView = (TextView)mPopUpView.findViewById(R.id.seventy_percent);
			mSeventyPercentTextView.setText(qualityList.get(3).name);
			
			mSixtyPercentTextView.setVisibility(View.VISIBLE);
			mSixtyPercentTextView = (TextView)mPopUpView.findViewById(R.id.sixty_percent);
			mSixtyPercentTextView.setText(qualityList.get(4).name);
			
			mFiftyPercentTextView.setVisibility(View.VISIBLE);
			mFiftyPercentTextView = (TextView)mPopUpView.findViewById(R.id.fifty_percent);
			mFiftyPercentTextView.setText(qualityList.get(5).name);
			break;
		// A list longer than six matches no case, so every row stays hidden, not just the extra
		// ones.
		default:
			break;
		}
	}
	
	/**
	 * Gives all six rows the same listener, hidden ones included; GONE rows receive no touches, so
	 * only revealed rows fire it. onClick receives the row view, whose id tells which list
	 * position was chosen. Passing null clears the listener on every row.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		mOnClickListener = listener;
		
		mWholeNewTextView.setOnClickListener(mOnClickListener);
		mNintyPercentTextView.setOnClickListener(mOnClickListener);
		mEightyPercentTextView.setOnClickListener(mOnClickListener);
		mSeventyPercentTextView.setOnClickListener(mOnClickListener);
		mSixtyPercentTextView.setOnClickListener(mOnClickListener);
		mFiftyPercentTextView.setOnClickListener(mOnClickListener);
	}
}
