/*
 * Shows the circles a given user belongs to, with pull-down to reload and pull-up to load more.
 * The profile id from the launching intent is sent with every request. Comparing it with the
 * current user's id decides the title and which empty view is shown. initData fetches a page and
 * either replaces or extends mData before the adapter is updated on the UI thread, and tapping a
 * circle opens its member list.
 */
package com.dorsarel.sharecircle.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.activity.adapter.MyCircleAdapter;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.model.Circle;
import com.dorsarel.sharecircle.view.ActionBar;
import com.dorsarel.sharecircle.view.EmptyView;

import java.util.ArrayList;

/**
 * 我的圈子界面
 */

public class MyCircleActivity extends XCircleBaseActivity {
	private PullToRefreshListView mListView;
	private EmptyView mEmptyView;
	/**
	 * Second empty view with the same text, used when the profile belongs to someone else; which
	 * one is attached is chosen after each successful load.
	 */
	private EmptyView mEmptyView1;
	private MyCircleAdapter mMyCircleAdapter;
	private ArrayList<Circle> mData = null;

	private int mProfileId = -1;
	/**
	 * Page size; a page of exactly 999 items is taken to mean more may follow.
	 */
	private static final int LIMIT = 999;

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mListView.onRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_circle);
		mEmptyView = new EmptyView(this, "暂无圈子");
		mEmptyView1 = new EmptyView(this, "暂无圈子");
		// The search bar in the layout is hidden on this screen.
		findViewById(R.id.search_bar).setVisibility(View.GONE);
		mProfileId = getIntent().getIntExtra("PROFILE_ID", -1);
		initView();

		// Data is loaded only after initView, since the callback uses the list view and adapter
		// that initView creates.
		initData(0);
	}


	private void initData(final int offset) {
		APIConnectionManager.getUserCircle(mProfileId, LIMIT, offset, new APIConnectionManager.ConnectionHandler() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
				// The refresh animation ends first, so it also stops when the request fails.
				mHandler.sendEmptyMessage(0);
				if (APIConnectionManager.ConnectionResult.OK == result) {
					// Offset 0 replaces the list; other offsets append, and are asked for only
					// once mData holds the first page.
					if (offset == 0) {
						mData = (ArrayList<Circle>)responseObj;
					} else {
						// appended to a copy: the adapter's list changes only on the UI thread (setDataList)
						mData = new ArrayList<Circle>(mData);
						mData.addAll((ArrayList<Circle>)responseObj);
					}
					MyCircleActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mProfileId == XCircleApplication.mCurrentUser.userId) {
								mListView.setEmptyView(mEmptyView);
							} else {
								mListView.setEmptyView(mEmptyView1);
							}
							mMyCircleAdapter.setDataList(mData);
						}
					});

				}
			}
		});
	}

	private void initView() {
		initActionBar();

		mListView = (PullToRefreshListView) findViewById(R.id.myCircle_listView);
		mListView.setShowViewWhileRefreshing(true);
		mListView.setScrollingWhileRefreshingEnabled(false);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				initData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no data yet, the fetch starts at 0; 999 items fetch from offset 999, while
				// 40 items only end the refresh. An empty list also gives 0 % 999 == 0 and reloads
				// from offset 0.
				if (mData == null || mData.size() % LIMIT == 0) {
					initData(mData == null ? 0 : mData.size());
				} else {
					mHandler.sendEmptyMessage(0);
				}
			}
		});
		mMyCircleAdapter = new MyCircleAdapter(this);
		mListView.setAdapter(mMyCircleAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyCircleActivity.this, CommonUserListActivity.class);
				intent.putExtra("PROFILE_ID", mProfileId);
				intent.putExtra("STATUS", CommonUserListActivity.STATUS_CIRCLE_MEMBER);
				// position - 1 skips the list's header row; the member list gets the viewed
				// profile id and the circle id.
				intent.putExtra("CIRCLE", mData.get(position - 1).circleId);
				startActivity(intent);
			}
		});
	}

	private void initActionBar() {
		ActionBar mActionBar = (ActionBar)findViewById(R.id.actionbar);
		String title = "";
		// The title shows the current user's circles or TA's circles depending on the profile id,
		// and the right button has no action.
		if (mProfileId == XCircleApplication.mCurrentUser.userId) {
			title = "我在的圈子";
		} else {
			title = "TA在的圈子";
		}
		mActionBar.initActionBar(MyCircleActivity.this, "", R.drawable.selector_back, title,
				-1, "", -1, new ActionBar.OnActionBarItemClickListener() {
					@Override
					public void onRightClick() {
					}

					@Override
					public void onLeftClick() {
						finish();
					}
				});
	}
}
