/*
 * Binds a list of arbitrary objects to rows inflated from one layout resource, and hands the
 * finding and filling of row views to NodeWrapper objects. The wrapper passed in acts as a
 * prototype: each newly inflated row gets its own copy from getNewNodeWrapperObject, stored as the
 * row's tag so recycled rows bring their wrapper along. Optional extra data is passed to every
 * populateFrom call, and an optional bound AdapterView turns on a slide-in animation.
 */
package com.briralix.fleetadsdk.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.briralix.fleetadsdk.view.model.NodeWrapper;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {

    private Context mContext;
    private int mResourceId;
    /**
     * May be null, in which case getCount reports zero rows and getItem returns null.
     */
    private List<?> mDataList = null;
    private NodeWrapper mWrapper;
    private Object mAdditionalData;
	/**
	 * Read only for its first visible position in getView; left null, no row is animated.
	 */
	private AdapterView mBundledView;

    public ListViewAdapter(Context context, int resourceId, NodeWrapper wrapper,
            List<?> dataList) {
        mContext = context;
        mDataList = dataList;
        mResourceId = resourceId;
        mWrapper = wrapper;
    }
	
	public ListViewAdapter(Context context, int resourceId, NodeWrapper wrapper, List<?> dataList, AdapterView aView) {
        mContext = context;
        mDataList = dataList;
        mResourceId = resourceId;
        mWrapper = wrapper;
		mBundledView = aView;
    }

    /**
     * No constructor sets both the extra data and the bound view, so a given adapter uses at most
     * one of the two.
     */
    public ListViewAdapter(Context context, int resourceId, NodeWrapper wrapper,
            List<?> dataList, Object additionalData) {
        mContext = context;
        mDataList = dataList;
        mResourceId = resourceId;
        mWrapper = wrapper;
        mAdditionalData = additionalData;
    }

    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public Object getItem(int position) {
        return mDataList != null ? mDataList.get(position) : null;
    }

    /**
     * Ids are plain positions, so an item's id changes when the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Any exception while inflating or filling is printed and swallowed, and convertView is
        // returned in whatever state it reached.
        try {
        	NodeWrapper wrapper;
            if (convertView == null) {
            	// A new row is inflated without a parent and gets a fresh wrapper, which setRow
            	// binds to its child views before the row is tagged.
            	convertView = View.inflate(mContext, mResourceId, null);
	            wrapper = mWrapper.getNewNodeWrapperObject();
	            wrapper.setRow(convertView);
	            convertView.setTag(wrapper);

            } else {
                wrapper = (NodeWrapper) convertView.getTag();
                // setRow on a recycled row runs initializeRowViews again on every reuse.
                wrapper.setRow(convertView);
            }
        
            Object objToFillListRow = mDataList.get(position);
            if (mAdditionalData != null) {
                wrapper.populateFrom(objToFillListRow, mAdditionalData);

            } else {
                wrapper.populateFrom(objToFillListRow);
            }
            if (mBundledView != null) {
            	// Rows after the first visible one rise 30 pixels into place over 600 ms, and
            	// fillAfter keeps the end position. Example: with first visible 5, position 5 is
            	// not animated and 6 is.
            	if (position > mBundledView.getFirstVisiblePosition()) {
					Animation a = new TranslateAnimation(0, 0, 30, 0);
					a.setDuration(600);
					a.setFillAfter(true);
					convertView.startAnimation(a);
            	}

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return convertView;
    }

    /**
     * Swaps in the new list reference before notifying, so the view re-reads count and rows from
     * it.
     */
    public void notifyDataSetChanged(List<?> invalidatedDataList) {
        mDataList = invalidatedDataList;
        super.notifyDataSetChanged();
    }

}
