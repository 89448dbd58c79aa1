/*
 * Every child row comes from the ListAdapter in notifyDatasetChanged, which both setters call. The
 * adapter and the click listener may therefore be set in either order, and the rows always end up
 * with the current listener. Each rebuild throws away every old row and asks the adapter for new
 * ones.
 */
package com.briralix.fleetadsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list that does not scroll, for use inside a ScrollView: every adapter row is laid out once,
 * one under the other. The rows are built again only by notifyDatasetChanged (and on setAdapter and
 * setOnitemClickListener).
 */
public class StaticListView extends LinearLayout {

    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public StaticListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public StaticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        notifyDatasetChanged();
    }

    public void setOnitemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
        notifyDatasetChanged();
    }

    public void notifyDatasetChanged() {
        // Old rows go first, so a null adapter or one with zero items leaves the layout empty.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            // null is passed as the convertView, so the adapter must build a new row every time;
            // no row is recycled as in a ListView.
            final View row = mAdapter.getView(i, null, this);
            // A row that handles its own taps keeps them; others report an item click.
            if (mOnItemClickListener != null && !row.hasOnClickListeners()) {
                // The listener gets null as its AdapterView, because this layout is not one.
                // Position and id come from the captured index: the third row reports position 2
                // and mAdapter.getItemId(2).
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(null, row, position,
                                mAdapter.getItemId(position));
                    }
                });
            }
            addView(row);
        }
    }
}
