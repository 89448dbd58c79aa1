/*
 * Hosts search in one container, first showing a SearchFragment and then swapping in a
 * MainFragment to show results. The status int taken from the launching Intent is passed to both
 * fragments. The MainFragment is created lazily and reused, so every later search replaces the
 * container with the same instance and hands it the new keyword.
 */
package com.dorsarel.sharecircle.activity.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;

public class SearchActivity extends XCircleBaseActivity {
    public static final String KEY_STATUS = "KEY_STATUS";
    private int mStatus;
    private SearchFragment mSearchFragment;
    private MainFragment mMainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // When the launcher sets no KEY_STATUS, 257 is used; SearchFragment checks for 257 to pick
        // its tag label.
        mStatus = getIntent().getIntExtra(KEY_STATUS, 257);
        mSearchFragment = new SearchFragment();
        mSearchFragment.setStatus(mStatus);
        FrameLayout container = (FrameLayout) findViewById(R.id.search_container);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.search_container, mSearchFragment);
        fragmentTransaction.commit();
    }

    /**
     * Shows results for an empty keyword.
     */
    public void loadMainFragment() {
        loadMainFragmentWithString("");
    }

    public void loadMainFragmentWithString(String keyword) {
        // Only the first call builds and configures the results fragment; later calls keep its
        // search-bar flag and status.
        if (mMainFragment == null) {
            mMainFragment = new MainFragment();
            mMainFragment.setIsShowSearchBar(true);
            mMainFragment.setStatus(mStatus);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.search_container, mMainFragment);
        fragmentTransaction.commit();
        // The keyword is passed on every call, including the empty string from loadMainFragment.
        mMainFragment.searchKeyword(keyword);
    }
}
