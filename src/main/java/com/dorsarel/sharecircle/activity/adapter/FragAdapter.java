/*
 * Pages a ViewPager through a list of views built by the caller. Each view is its own page key, so
 * isViewFromObject compares by identity. addView inserts or appends, then calls
 * notifyDataSetChanged. After that call, getItemPosition reports each shown view's new index, or
 * POSITION_NONE once the view has left the list so the pager drops it.
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragAdapter extends PagerAdapter {

    public List<View> mViews = new ArrayList<View>();

    @Override
    public int getCount() {
        return mViews.size();
    }

    public void addView(int location, View v) {
        mViews.add(location, v);
        notifyDataSetChanged();
    }

    public void addView(View v) {
        mViews.add(v);
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View v, Object arg1) {
        return (v == arg1);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = mViews.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Appends the view as the container's last child and returns that same view as the page
        // key.
        container.addView(mViews.get(position), container.getChildCount());
        return mViews.get(position);
    }

}
