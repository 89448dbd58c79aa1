/*
 * Shows the current user's news feed in a pull-to-refresh list, fetched in pages of LIMIT. The
 * constructor inflates the list, attaches DynamicsListAdapter, loads the first page and registers
 * a LOGOUT handler that empties the list. Pulling down reloads from offset 0. Pulling up appends
 * the next page only when the count is a full multiple of LIMIT. Responses replace or extend
 * mData, reach the adapter through runOnUiThread, and each one makes mHandler end the refresh
 * animation.
 */
package com.dorsarel.sharecircle.activity.message;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briralix.fleetadsdk.lib.utils.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.MainContext;
import com.dorsarel.sharecircle.activity.adapter.DynamicsListAdapter;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.model.Messages;
import com.dorsarel.sharecircle.util.EventHandler;
import com.dorsarel.sharecircle.view.EmptyView;

import java.util.ArrayList;

public class DynamicsLayout extends LinearLayout {
	private final static int LIMIT = 20;

	private PullToRefreshListView mPullToRefreshListView;

	private DynamicsListAdapter mAdapter;

	private ArrayList<Messages> mData;

	private Activity mContext;

	private EmptyView mEmptyView;
	
	/**
	 * Returns 0 before the first successful load or while mData is null.
	 */
	public int getDataCount() {
		return (mData == null ? 0 : mData.size());
	}

	public DynamicsLayout(Activity context) {
		super(context);
		mContext = context;
		mEmptyView = new EmptyView(mContext, "暂无动态");
		addView(createView(), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		mAdapter = new DynamicsListAdapter(mContext);
		mPullToRefreshListView.setAdapter(mAdapter);

		// The adapter is set before this load, so the UI-thread setData in the callback always has
		// a target.
		initData(0);

		// Registered under the name "DynamicsLayout". On LOGOUT it swaps in an empty list, so the
		// previous user's entries disappear.
		MainContext.sController.addEventHandler(new EventHandler(
				MainContext.MainEvent.LOGOUT, "DynamicsLayout") {

			@Override
			public void handle(Object... eventArgs) {
				if (mAdapter != null) {
					mData = new ArrayList<Messages>();
					mAdapter.setData(mData);
				}
			}

		});
	}

	public View createView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.fragment_dynamics_layout, null, false);
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.dyn_listView);
		mPullToRefreshListView.setShowViewWhileRefreshing(true);
		mPullToRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						initData(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// For example, 40 entries fetch from offset 40, while 35 means the last
						// page was short and the animation is just stopped.
						if (mData != null && ((mData.size() % LIMIT) == 0)) {
							initData(mData.size());
						} else {
							mHandler.sendEmptyMessage(0);
						}
					}
				});
		mPullToRefreshListView.getRefreshableView().setEmptyView(mEmptyView);
		return view;
	}

	public void initData(final int offset) {
		// Without a logged-in user (userId > 0), no request is made.
		if (XCircleApplication.mCurrentUser.userId > 0) {
			Logger.error("getNewsList", "start getNewsList");
			// Every page uses the same fixed timestamp string as the first argument, and only the
			// offset changes.
			APIConnectionManager.getNewsList("2013-12-06 12:00:00", offset,
					LIMIT, new APIConnectionManager.ConnectionHandler() {
						@Override
						public void onStart() {
						}

						@Override
						public void onFinish(APIConnectionManager.ConnectionResult result,
								Object responseObj) {
							// Ends the refresh animation whatever the result.
							mHandler.sendEmptyMessage(0);
							Logger.error("getNewsList", "end getNewsList");
							if (APIConnectionManager.ConnectionResult.OK == result) {
								if (offset == 0) {
									// Offset 0 replaces the list with the response, dropping pages
									// loaded earlier.
									mData = (ArrayList<Messages>) responseObj;
								} else {
									// appended to a copy: the adapter's list changes only on the UI thread (setData)
									mData = new ArrayList<Messages>(mData);
									mData.addAll((ArrayList<Messages>) responseObj);
								}
								mContext.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mAdapter.setData(mData);
									}

								});
							}
						}
					});
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mPullToRefreshListView.onRefreshComplete();
		}
	};

	/**
	 * Reloads the first page while showing the refresh header. mHandler hides the header when the
	 * response arrives.
	 */
	public void refreshData() {
		mPullToRefreshListView.setRefreshing();
		// the pull-to-refresh library (2.1.1) calls no listener on setRefreshing()
		initData(0);
	}
}
