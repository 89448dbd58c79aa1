/*
 * Adapts a BaseSwipeAdapter for ListView: each row is a horizontal LinearLayout holding the left
 * view sized to the screen width, then the right view, so the right view sits off screen until
 * SwipeListView scrolls the row. Count, items and ids are forwarded unchanged.
 */
package com.briralix.fleetadsdk.view.swipelist;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class SwipeListViewAdapter extends BaseAdapter{
	
	private int mScreenWidth;
	
	private Activity mContext;
	
	private BaseSwipeAdapter mReadAdapter;

	public SwipeListViewAdapter(Activity mContext, BaseSwipeAdapter mReadAdapter){
		this.mContext=mContext;
		this.mReadAdapter=mReadAdapter;
		// Gives the data source a back-reference to this adapter.
		mReadAdapter.mParent=this;
		// Screen width is read once, here, and used for every left view.
		DisplayMetrics dm = new DisplayMetrics();
    mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
    mScreenWidth=dm.widthPixels;
	}
	
	@Override
	public int getCount() {
		return mReadAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mReadAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mReadAdapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new container is built on every call, and this layout rather than the recycled view is
		// what the data source receives as convertView.
		LinearLayout layout=new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(mScreenWidth ,LinearLayout.LayoutParams.WRAP_CONTENT);
		View left = mReadAdapter.getLeftView(position, layout, parent);
		left.setLayoutParams(params);
		layout.addView(left);
		layout.addView(mReadAdapter.getRightView(position, layout, parent));
		return layout;
	}

}
