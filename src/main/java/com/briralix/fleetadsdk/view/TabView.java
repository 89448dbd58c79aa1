/*
 * Builds a tab strip above a content area and swaps the content when a tab is chosen. Titles and
 * their content (a View or a support Fragment) live in an insertion-ordered map. Adding a new
 * title rebuilds the whole strip from that map, so the i-th tab child always matches the i-th key.
 * A tab is selected by tapping it (onClick, matched by title) or by index (changeTabTo). Both
 * paths recolour the titles, tell the listener the old and new index, replace the container
 * content and slide the indicator bar, and only then update mCurrentTab.
 */
package com.briralix.fleetadsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briralix.fleetadsdk.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TabView extends LinearLayout implements View.OnClickListener{

	public interface onTabChangedListener {
		/**
		 * the tab is changed
		 * @param oldPosition previous position of tab
		 * @param newPosition new position of tab
		 */
		void onTabChanged(int oldPosition, int newPosition);
	}
	private LinearLayout navigator;
	private LinearLayout mDivider;
	private LinearLayout mTab;
	public RelativeLayout mContainer;
	private Context mContext;

	/**
	 * Keys are tab titles, so titles must be unique, and iteration order gives each tab's index;
	 * only View and Fragment values are ever displayed.
	 */
	private LinkedHashMap<String,Object> mLinkedHashMap = new LinkedHashMap<String,Object>(5);

	private int mOriginalColor = Color.BLACK;
	/**
	 * Colour of the selected title; both colours are read only when tabs are built or recoloured.
	 */
	private int mSelectedColor = -38400;
	private int mTextSize = 18;

	/**
	 * current position of tab-button
	 */
	private int mCurrentTab = 0;

	/**
	 * navigator is show
	 */
	private boolean isNavigatorShow = true;

	private onTabChangedListener mOnTabChangedListener;

	public TabView(Context context) {
		super(context);
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.view_tabview, null);
		addView(view,new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		mTab = (LinearLayout)view.findViewById(R.id.view_tabview_tab);
		mContainer = (RelativeLayout)view.findViewById(R.id.view_tabview_container);
		navigator = (LinearLayout)view.findViewById(R.id.view_tabview_navigator);
		mDivider = (LinearLayout) this.findViewById(R.id.view_tabview_divider);
		// The indicator width is getWidth() divided by the tab count, and getWidth() is 0 until
		// layout, so the first sizing of the bar is posted 200 ms later.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				runAnimation(0, 0);
			}

		}, 200);
	}

	/**
	 * add new tab
	 * @param tabTitle title of tab-button
	 * @param content content of the tab (View or Fragment)
	 */
	public void add(String tabTitle, Object content) {
		// A new title rebuilds every tab and empties the container, leaving nothing highlighted or
		// shown until a selection. Re-adding an existing title only replaces its stored content,
		// so a showing View stays on screen.
		if(mLinkedHashMap.get(tabTitle) == null) {
			mLinkedHashMap.put(tabTitle, content);
			initViews();
		} else {
			mLinkedHashMap.put(tabTitle, content);
		}
	}

	/**
	 * set color of title
	 */
	public void setTitleColor(int originalColor, int selectedColor) {
		// Existing titles keep their current colour until the next onClick or changeTabTo
		// recolours them.
		mOriginalColor = originalColor;
		mSelectedColor = selectedColor;
	}

	/**
	 * init tab and container
	 */
	private void initViews() {
		mTab.removeAllViews();
		mContainer.removeAllViews();
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Weight 1 on every tab splits the strip into equal shares, the same share runAnimation
		// uses for the indicator width.
		lp.weight = 1;
		Iterator<Map.Entry<String,Object>> iter = mLinkedHashMap.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String,Object> entry = iter.next();
			String tabName = entry.getKey();
			mTab.addView(createTab(tabName), lp);
		}
	}

	private View createTab(String tabName) {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		LinearLayout item = new LinearLayout(mContext);
		TextView tv = new TextView(mContext);
		tv.setText(tabName);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(mOriginalColor);
		tv.setTextSize(mTextSize);
		item.setTag(tabName);
		item.addView(tv, lp);
		item.setOnClickListener(this);
		return item;
	}

	public void setTextSize(int textSize) {
		// Only tabs built afterwards by createTab pick up the new size.
		this.mTextSize = textSize;
	}

	/**
	 * Finds the tapped index by comparing each tab's text with the tag, falling back to 0 if none
	 * matches. The listener runs before mCurrentTab changes, so it gets the old index. Fragment
	 * content is only shown when the context is a FragmentActivity; otherwise the container stays
	 * empty.
	 */
	@Override
	public void onClick(View clickedView) {
		String name = (String)clickedView.getTag();
		int tempIndex = 0;
		for(int i = 0; i < mLinkedHashMap.size(); i++) {
			LinearLayout item = (LinearLayout)mTab.getChildAt(i);
			TextView tv = (TextView)item.getChildAt(0);
			String title = tv.getText().toString();
			if(title.equals(name)) {
				tv.setTextColor(mSelectedColor);
				tempIndex = i;
			} else {
				tv.setTextColor(mOriginalColor);
			}
		}
		if(mOnTabChangedListener != null) {
			mOnTabChangedListener.onTabChanged(mCurrentTab,tempIndex);
		}
		mContainer.removeAllViews();
		if(mLinkedHashMap.get(name) instanceof View) {
			mContainer.addView((View)mLinkedHashMap.get(name), 
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		} else if(mLinkedHashMap.get(name) instanceof Fragment) {
			if(mContext instanceof FragmentActivity) {
				FragmentTransaction ft;
				ft = ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction();
				// replace targets the container's own id, so the fragment's view is placed inside
				// mContainer.
				ft.replace(R.id.view_tabview_container, (Fragment)mLinkedHashMap.get(name));
				ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
				ft.commit();
			}
		}
		runAnimation(mCurrentTab,tempIndex);
		mCurrentTab = tempIndex;
	}

	/**
	 * Resolves the index to a title by walking the keys: for keys A, B, C and position 2 the loop
	 * reads A, B, C and stops with count 3, so C is shown.
	 */
	public void changeTabTo(int position) {
		if(mOnTabChangedListener != null) {
			mOnTabChangedListener.onTabChanged(mCurrentTab,position);
		}
		mContainer.removeAllViews();
		Iterator<String>	iter = mLinkedHashMap.keySet().iterator();
		String name = "";
		int count = 0;
		while(iter.hasNext() && count <= position) {
			name = iter.next();
			count++;
		}
		if(mLinkedHashMap.get(name) instanceof View) {
			mContainer.addView((View)mLinkedHashMap.get(name), 
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		} else if(mLinkedHashMap.get(name) instanceof Fragment) {
			if(mContext instanceof FragmentActivity) {
				FragmentTransaction ft;
				ft = ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.view_tabview_container, (Fragment)mLinkedHashMap.get(name));
				ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
				ft.commit();
			}
		}
		for(int i = 0; i < mLinkedHashMap.size(); i++) {
			LinearLayout item = (LinearLayout)mTab.getChildAt(i);
			TextView tv = (TextView)item.getChildAt(0);
			if(i == position) {
				tv.setTextColor(mSelectedColor);
			} else {
				tv.setTextColor(mOriginalColor);
			}
		}
		runAnimation(mCurrentTab,position);
		mCurrentTab = position;
	}

	/**
	 * Sizes the bar to one tab's share of this view's width and 4 px tall, then slides it from the
	 * old slot to the new one over 500 ms. With a 900 px view and 3 tabs the share is 300, so tab
	 * 0 to tab 2 moves it from 0 to 600 px. With no tabs the width stays 0 instead of dividing by
	 * zero.
	 */
	private void runAnimation(int nowPosition, final int newPosition) {
		if(isNavigatorShow) {
			int width = 0;
			if (mLinkedHashMap.size()!=0)
			{
				width = this.getWidth()/mLinkedHashMap.size();
			}
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(width, 4);
			params.setMargins(0, 0, 0, 0);
			// Fresh params also drop the margin left by the previous onAnimationEnd, so the
			// translation's absolute offsets start from the strip's left edge.
			navigator.setLayoutParams(params);

			TranslateAnimation animation = new TranslateAnimation(nowPosition*width, newPosition * width, 0, 0);
			animation.setDuration(500);
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					// move the navigator to its final place so the animation can be cleared
					android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(navigator.getLayoutParams());
					// params.width is the one-tab share set above, so the margin equals the
					// translation's end point, e.g. 600 for tab 2 of three in 900 px.
					params.setMargins(newPosition*params.width, 0, 0, 0);
					navigator.setLayoutParams(params);
					navigator.clearAnimation();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			navigator.startAnimation(animation);
		}
	}

	public void setNavigatorColor(int color) {
		navigator.setBackgroundColor(color);
	}

	public void setOnTabChangedListener(onTabChangedListener listener) {
		this.mOnTabChangedListener = listener;
	}

	public int getCurrentTab() {
		return mCurrentTab;
	}
	public int getTextSize() {
		return mTextSize;
	}

	public int getOriginalColor() {
		return mOriginalColor;
	}

	public void setOriginalColor(int originalColor) {
		this.mOriginalColor = originalColor;
	}

	public int getSelectedColor() {
		return mSelectedColor;
	}

	public void setSelectedColor(int selectedColor) {
		this.mSelectedColor = selectedColor;
	}

	/**
	 * mCurrentTab and the listener keep their values.
	 */
	public void clear() {
		mTab.removeAllViews();
		mContainer.removeAllViews();
		mLinkedHashMap.clear();
	}

	/**
	 * The content container is not affected.
	 */
	public void setTabNavigatorVisible(boolean isShow) {
		if(isShow) {
			mTab.setVisibility(View.VISIBLE);
			navigator.setVisibility(View.VISIBLE);
			mDivider.setVisibility(View.VISIBLE);
		} else {
			mTab.setVisibility(View.GONE);
			navigator.setVisibility(View.GONE);
			mDivider.setVisibility(View.GONE);
		}
	}
}
