/*
 * Lets the user pick the item's condition from the qualities cached in DBCache. Tapping a row
 * writes its id and name into the PublishData item and closes the screen. initData runs before
 * initViews because the adapter is given the list when the views are built. The pull-to-refresh
 * list is used only for display, with its pull modes disabled.
 */
package com.dorsarel.sharecircle.activity.publish;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.activity.adapter.QualityAdapter;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.model.Quality;
import com.dorsarel.sharecircle.view.ActionBar;

import java.util.List;

public class QualityActivity extends XCircleBaseActivity {
	
    private PullToRefreshListView mListView;
	
	private QualityAdapter mAdapter;
	
	/**
	 * Loaded once in onCreate and not refreshed, since pulling is disabled.
	 */
	private List<Quality> mQualityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		initData();
		initViews();
	}

	private void initViews() {
		initActionBar();
        mListView = (PullToRefreshListView) findViewById(R.id.myCircle_listView);
        mListView.setShowViewWhileRefreshing(true);
        mListView.setScrollingWhileRefreshingEnabled(false);
        // DISABLED turns off both pull directions, so no refresh is ever triggered from the list.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new QualityAdapter(this);
        mAdapter.setDataList(mQualityList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// positions are offset by one for the pull-to-refresh header
				PublishData.getInstantce().item.qualityId = mQualityList.get(position-1).qualityId;
				// Uses the same position - 1 offset as the id, so id and name come from the same
				// Quality.
				PublishData.getInstantce().item.qualityName = mQualityList.get(position-1).name;
				finish();
			}
		});
	}

	private void initActionBar() {
		ActionBar mActionBar = (ActionBar) findViewById(R.id.actionbar);
		// The right item is given an empty label and a handler that does nothing, so only back is
		// active.
		mActionBar.initActionBar(this, "", R.drawable.selector_back, "选择新旧程度", -1, "", -1, new ActionBar.OnActionBarItemClickListener() {
			
			@Override
			public void onRightClick() {
			}
			
			@Override
			public void onLeftClick() {
				QualityActivity.this.finish();
			}
		});
	}

	private void initData() {
		mQualityList = DBCache.getInstance().getQualities();
	}
}
