/*
 * Shows a paged, pull-to-refresh list of users in one of four modes chosen by the STATUS extra: a
 * profile's followers, the people a profile follows, the likers of an item, or the members of a
 * circle. onCreate reads the extras, builds the action bar and list, then requests the first page.
 * Pulling down reloads from offset 0, and pulling up asks for the next page at offset
 * mData.size(). Each response callback ends the refresh through mHandler, replaces or extends
 * mData, and hands it to the adapter on the UI thread. onResume and onPause bracket page tracking
 * for the follower, following and circle-member modes.
 */
package com.dorsarel.sharecircle.activity.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briralix.analytics.AeAgent;
import com.briralix.fleetadsdk.lib.utils.Logger;
import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.activity.adapter.MyFollowerAdapter;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.model.SimpleUser;
import com.dorsarel.sharecircle.view.ActionBar;
import com.dorsarel.sharecircle.view.EmptyView;

import java.util.ArrayList;

public class CommonUserListActivity extends XCircleBaseActivity {

	/**
	 * Page size sent with every request; pull-up also uses it to decide whether another page can
	 * exist.
	 */
	private static final int LIMIT = 20;
	/**
	 * Values accepted in the STATUS extra; any other value reaches the default branches, so no
	 * request is made and the title stays null.
	 */
	public static final int STATUS_FOLLOWER = 17;
	public static final int STATUS_FOLLOWING = 18;
	public static final int STATUS_LIKE = 19;
	public static final int STATUS_CIRCLE_MEMBER = 20;
	
	public static final String STATUS = "STATUS";
	public static final String PROFILE_ID = "PROFILE_ID";
	public static final String ITEM = "ITEM";
	public static final String CIRCLE = "CIRCLE";
	public static final String LIKE_COUNT = "LIKE_COUNT";
	
	private PullToRefreshListView mListView;
	private MyFollowerAdapter mMyFollowerAdapter;
	private ArrayList<SimpleUser> mData = null;
	
	private EmptyView mEmptyView;
	/**
	 * Stays -1 when the intent carries no PROFILE_ID.
	 */
	private int mProfileId = -1;
	private int status = 0;
	private int itemId = 0;
	private int circleId = 0;
	private int mLikeCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_follower);
		mEmptyView = new EmptyView(this);
		mProfileId = getIntent().getIntExtra(PROFILE_ID, -1);
		// A missing STATUS extra falls back to the follower list.
		status = getIntent().getIntExtra(STATUS, STATUS_FOLLOWER);
		if (status == STATUS_LIKE) {
			// itemId and circleId are read only in their own modes and stay 0 otherwise.
			itemId = getIntent().getIntExtra(ITEM, 0);
		}
		if (status == STATUS_CIRCLE_MEMBER) {
			circleId = getIntent().getIntExtra(CIRCLE, 0);
		}
		if (status == STATUS_LIKE) {
			mLikeCount = getIntent().getIntExtra(LIKE_COUNT, 0);
		}
		// Must run after status and the ids are read, because the title depends on them, and
		// before initData, whose callbacks use mListView and the adapter.
		initView();
		initData(0);
	}
	
	/**
	 * offset is the number of users already loaded: 0 starts a fresh list, and anything else
	 * appends the next page. All four branches share the same callback shape and differ only in
	 * the request and the empty-view text.
	 */
	private void initData(final int offset) {
		switch (status) {
		case STATUS_FOLLOWER:
			APIConnectionManager.getFollowerList(mProfileId,
					offset, LIMIT, new APIConnectionManager.ConnectionHandler() {

						@Override
						public void onStart() {
						}

						@Override
						public void onFinish(APIConnectionManager.ConnectionResult result,
								Object responseObj) {
							// Sent before the result is checked, so the refresh indicator stops on
							// failure too.
							mHandler.sendEmptyMessage(0);
							if (APIConnectionManager.ConnectionResult.OK == result) {
								if (offset == 0) {
									// A first page replaces mData outright, dropping any pages
									// loaded before a pull-down; the response is assumed to be an
									// ArrayList<SimpleUser>.
									mData = (ArrayList<SimpleUser>) responseObj;
								} else {
									// appended to a copy: the adapter's list changes only on the UI thread (setDataList)
									mData = new ArrayList<SimpleUser>(mData);
									mData.addAll((ArrayList<SimpleUser>) responseObj);
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// Needs XCircleApplication.mCurrentUser to be set, or this
										// dereference fails on the UI thread.
										if (mProfileId == XCircleApplication.mCurrentUser.userId) {
											mEmptyView.setText("暂无粉丝");
											mListView.setEmptyView(mEmptyView);
										} else {
											mEmptyView.setText("暂无粉丝");
											mListView.setEmptyView(mEmptyView);
										}
										
										mMyFollowerAdapter.setDataList(mData);
									}
								});
							} else {
								ToastUtil.showMessage("网络连接失败，请重试");
							}
						}

					});
			break;
		case STATUS_FOLLOWING:
			APIConnectionManager.getFollowingList(mProfileId,
					offset, LIMIT, new APIConnectionManager.ConnectionHandler() {

						@Override
						public void onStart() {
						}

						@Override
						public void onFinish(APIConnectionManager.ConnectionResult result,
								Object responseObj) {
							mHandler.sendEmptyMessage(0);
							if (APIConnectionManager.ConnectionResult.OK == result) {
								if (offset == 0) {
									mData = (ArrayList<SimpleUser>) responseObj;
								} else {
									mData = new ArrayList<SimpleUser>(mData);
									mData.addAll((ArrayList<SimpleUser>) responseObj);
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (mProfileId == XCircleApplication.mCurrentUser.userId) {
											mEmptyView.setText("暂无关注好友");
											mListView.setEmptyView(mEmptyView);
										} else {
											mEmptyView.setText("暂无关注好友");
											mListView.setEmptyView(mEmptyView);
										}
										
										mMyFollowerAdapter.setDataList(mData);
									}
								});
							} else {
								ToastUtil.showMessage("网络连接失败，请重试");
							}
						}

					});
			break;
		case STATUS_LIKE:
			APIConnectionManager.getItemLikes(itemId,
					offset, LIMIT, new APIConnectionManager.ConnectionHandler() {

						@Override
						public void onStart() {
						}

						@Override
						public void onFinish(APIConnectionManager.ConnectionResult result,
								Object responseObj) {
							mHandler.sendEmptyMessage(0);
							if (APIConnectionManager.ConnectionResult.OK == result) {
								if (offset == 0) {
									mData = (ArrayList<SimpleUser>) responseObj;
								} else {
									mData = new ArrayList<SimpleUser>(mData);
									mData.addAll((ArrayList<SimpleUser>) responseObj);
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// Like and circle-member modes set no empty view, so an
										// empty result shows a blank list.
										mMyFollowerAdapter.setDataList(mData);
									}
								});
							} else {
								ToastUtil.showMessage("网络连接失败，请重试");
							}
						}

					});
			break;
		case STATUS_CIRCLE_MEMBER:
			APIConnectionManager.getCircleMember(circleId,
					offset, LIMIT, new APIConnectionManager.ConnectionHandler() {

						@Override
						public void onStart() {
						}

						@Override
						public void onFinish(APIConnectionManager.ConnectionResult result,
								Object responseObj) {
							mHandler.sendEmptyMessage(0);
							if (APIConnectionManager.ConnectionResult.OK == result) {
								if (offset == 0) {
									mData = (ArrayList<SimpleUser>) responseObj;
								} else {
									mData = new ArrayList<SimpleUser>(mData);
									mData.addAll((ArrayList<SimpleUser>) responseObj);
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mMyFollowerAdapter.setDataList(mData);
									}
								});
							} else {
								ToastUtil.showMessage("网络连接失败，请重试");
							}
						}

					});
			break;
		default:
			break;
		}
	}
	
	private void initView() {
		initActionBar();

		mListView = (PullToRefreshListView) findViewById(R.id.myFollower_listView);
		// Keeps the loading header or footer visible during a refresh, and the next line blocks
		// scrolling until onRefreshComplete.
		mListView.setShowViewWhileRefreshing(true);
		mListView.setScrollingWhileRefreshingEnabled(false);
		// BOTH enables pull-down and pull-up, routed to the two listener methods below.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						initData(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Only load another page while the loaded pages were full
						if (mData == null || mData.size() % LIMIT == 0) {
							// For example, 40 loaded users gives 40 % 20 == 0, so offset 40 is
							// requested; 35 gives a remainder of 15, so the list is treated as
							// complete. An empty result leaves size 0, which passes the test and
							// requests offset 0 again.
							initData(mData == null ? 0 : mData.size());
						} else {
							// Nothing is requested, but the refresh must still be completed or the
							// pull-up footer stays shown.
							mHandler.sendEmptyMessage(0);
						}

					}
				});
		mMyFollowerAdapter = new MyFollowerAdapter(this);
		mListView.setAdapter(mMyFollowerAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
	}

	private void initActionBar() {
		// Titles depend on whether mProfileId is the signed-in user's id; like mode instead shows
		// the count passed in LIKE_COUNT, not the number of users loaded.
		ActionBar mActionBar = (ActionBar) findViewById(R.id.actionbar);
		String title = null;
		switch (status) {
		case STATUS_FOLLOWER:
			if (mProfileId == XCircleApplication.mCurrentUser.userId) {
				title = "我的粉丝";
			} else {
				title = "TA的粉丝";
			}
			break;
		case STATUS_FOLLOWING:
			if (mProfileId == XCircleApplication.mCurrentUser.userId) {
				title = "我关注的人";
			} else {
				title = "TA关注的人";
			}
			break;
		case STATUS_LIKE:
			// The count comes from the extra read in onCreate and does not change as pages load.
			title = "喜欢的人(" + mLikeCount + ")";
			break;
		case STATUS_CIRCLE_MEMBER:
			title = "圈子里的人";
			break;
		default:
			break;
		}
		mActionBar.initActionBar(this, "", R.drawable.selector_back, title, -1, "",
				-1, new ActionBar.OnActionBarItemClickListener() {

					@Override
					public void onRightClick() {
					}

					@Override
					public void onLeftClick() {
						// Left-button click closes the activity; onRightClick does nothing.
						finish();
					}
				});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			mListView.onRefreshComplete();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Only three modes are tracked; like mode falls through to default, so no page begin is
		// recorded.
		switch (status) {
		case STATUS_FOLLOWER:
			Logger.error("AE START", "Follower");
			AeAgent.trackPageBegin(this, "Follower");
			break;
		case STATUS_FOLLOWING:
			Logger.error("AE START", "Following");
			AeAgent.trackPageBegin(this, "Following");
			break;
		case STATUS_CIRCLE_MEMBER:
			Logger.error("AE START", "CircleMember");
			AeAgent.trackPageBegin(this, "CircleMember");
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same page names as onResume so each trackPageBegin pairs with a trackPageEnd.
		switch (status) {
		case STATUS_FOLLOWER:
			Logger.error("AE END", "Follower");
			AeAgent.trackPageEnd(this, "Follower");
			break;
		case STATUS_FOLLOWING:
			Logger.error("AE END", "Following");
			AeAgent.trackPageEnd(this, "Following");
			break;
		case STATUS_CIRCLE_MEMBER:
			Logger.error("AE END", "CircleMember");
			AeAgent.trackPageEnd(this, "CircleMember");
			break;
		default:
			break;
		}
	}
}
