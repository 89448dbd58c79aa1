/*
 * Data source for SwipeListViewAdapter, giving for each position a left view shown at screen width
 * and a right view revealed by swiping; mParent is set by that adapter.
 */
package com.briralix.fleetadsdk.view.swipelist;

import android.view.View;
import android.view.ViewGroup;

public abstract class BaseSwipeAdapter {

	public SwipeListViewAdapter mParent=null;

	public abstract int getCount();

	public abstract Object getItem(int position);

	public abstract long getItemId(int position);

	public abstract View getLeftView(int position, View convertView,
			ViewGroup parent);
	
	public abstract View getRightView(int position, View convertView,
			ViewGroup parent);
	
}
