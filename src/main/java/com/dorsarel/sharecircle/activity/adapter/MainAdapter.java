/*
 * Serves pages straight from the list it was given. The list is kept, not copied, so a change to
 * it changes what getItem and getCount return.
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter of the main screen: one page per fragment, in list order (feed, then messages).
 */
public class MainAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;

    public MainAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
