/*
 * Forwards every adapter call to the wrapped adapter and relays its change notices, so the list
 * sees the same data; only getView adds anything. It remembers the highest position animated so
 * far, so rows animate only when scrolling reaches new positions and never after scrolling back.
 */
package com.briralix.fleetadsdk.animation.listview.swinginadapters.prepared;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Wraps an adapter and lets each row, the first time it appears, fly in from below while turning
 * upright, like a dealt card. Rows shown again later are not animated.
 */
public class CardsAnimationAdapter extends BaseAdapter {

    private static final long DURATION = 400;

    private final BaseAdapter mDecorated;
    private ListView mListView;
    /**
     * Starts at -1 so that position 0 is animated on first show. It is never lowered, so after the
     * data changes, rows at positions already passed stay still.
     */
    private int mLastAnimatedPosition = -1;

    public CardsAnimationAdapter(BaseAdapter decorated) {
        mDecorated = decorated;
        // Without relaying these notices, a ListView watching this wrapper would never refresh
        // when the wrapped data changed.
        mDecorated.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Rows are animated only once the list is known; its height sets how far they travel.
     */
    public void setListView(ListView listView) {
        mListView = listView;
    }

    @Override
    public int getCount() {
        return mDecorated.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDecorated.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mDecorated.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return mDecorated.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mDecorated.getItemViewType(position);
    }

    @Override
    public boolean hasStableIds() {
        return mDecorated.hasStableIds();
    }

    @Override
    public boolean isEnabled(int position) {
        return mDecorated.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mDecorated.getView(position, convertView, parent);
        // Before setListView, rows pass through unanimated and their positions are not recorded,
        // so they can still animate once a list is set.
        if (mListView != null && position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
            // Height is 0 before the list is laid out, so 500 pixels is used then; a 1,200-pixel
            // list makes rows start 1,200 pixels below their place.
            int distance = mListView.getHeight() > 0 ? mListView.getHeight() : 500;
            // true shares the set's interpolator with both children, so the slide and the
            // 15-degree turn about the row's top-left corner slow down together.
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(new TranslateAnimation(0, 0, distance, 0));
            set.addAnimation(new RotateAnimation(15, 0));
            set.setDuration(DURATION);
            set.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(set);
        }
        return view;
    }
}
