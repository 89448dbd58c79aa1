/*
 * Shows a paged, pull-to-refresh list of the items liked by the profile whose id comes in the
 * "PROFILE_ID" intent extra. onCreate reads that id, builds the action bar and list, then requests
 * the first page. initData asks APIConnectionManager.getItemList for LIMIT items from an offset. A
 * successful page replaces or extends mData, which is handed to the adapter on the UI thread.
 * Every finished request, failed or not, signals mHandler to end the refresh indicator. Pull-down
 * reloads from offset 0, and pull-up continues from the number of items already held.
 */
package com.dorsarel.sharecircle.activity.account;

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
import com.dorsarel.sharecircle.activity.adapter.MyLikeAdapter;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.model.Item;
import com.dorsarel.sharecircle.view.ActionBar;
import com.dorsarel.sharecircle.view.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyLikeActivity extends XCircleBaseActivity {

	private PullToRefreshListView mListView;
	private MyLikeAdapter mMyLikeAdapter;
	/**
	 * Page size per request; later offsets come from mData.size(), so after two full pages the
	 * next pull-up asks for items from offset 40.
	 */
	private final static int LIMIT = 20;
	private EmptyView mEmptyView;
	/**
	 * Used when the list belongs to another user; both empty views carry the same text, so they
	 * differ only in which case selects them.
	 */
	private EmptyView mEmptyView1;
	/**
	 * Stays null until the first successful response, then holds every loaded page in request
	 * order.
	 */
	private ArrayList<Item> mData = null;
	private int mProfileId = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_like);
		mEmptyView = new EmptyView(MyLikeActivity.this, "暂无喜欢的物品");
		mEmptyView1 = new EmptyView(MyLikeActivity.this, "暂无喜欢的物品");
		// Falls back to -1 when the extra is absent, and this value is sent as the "liker" filter.
		// It must be read before initView, because initActionBar picks its title from it.
		mProfileId = getIntent().getIntExtra("PROFILE_ID", -1);
		initView();
		initData(0);
	}

	
	/**
	 * Fetches one page starting at offset. Offset 0 means a fresh load, and any other offset means
	 * append.
	 */
	private void initData(final int offset)
	{
		HashMap<String, String> params = new HashMap<>();
		params.put("liker", String.valueOf(mProfileId));
		// Asks for both active and archived items, comma-separated in a single parameter.
		params.put("status", "active,archived");
		APIConnectionManager.getItemList(params, offset, LIMIT, new APIConnectionManager.ConnectionHandler()
		{

			@Override
			public void onStart()
			{


			}

			@Override
			public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj)
			{
				// Sent before the result is checked, so the refresh spinner stops on failure as
				// well as on success.
				mHandler.sendEmptyMessage(0);
				if (APIConnectionManager.ConnectionResult.OK == result)
				{
					if(offset == 0){
						// A fresh first page replaces everything, so pull-down discards pages
						// loaded earlier.
						mData = (ArrayList<Item>) responseObj;
					}else{
						// A non-zero offset is only requested from onPullUpToRefresh once mData is
						// non-null, so the append has a list to extend.
						// appended to a copy: the adapter's list changes only on the UI thread (setDataList)
						mData = new ArrayList<Item>(mData);
						mData.addAll((ArrayList<Item>)responseObj);
					}
					
					runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							// Requires XCircleApplication.mCurrentUser to be set. The empty view
							// is chosen by whether the profile is the signed-in user's own.
							if(mProfileId == XCircleApplication.mCurrentUser.userId){
								mListView.setEmptyView(mEmptyView);
							}else{
								mListView.setEmptyView(mEmptyView1);
							}
							// Both the empty view and the new list are applied on the UI thread,
							// so the adapter is notified there.
							mMyLikeAdapter.setDataList(mData);	
						}
					});
					
				}
				
			}
		});
	}
	
	private void initView()
	{
		initActionBar();
		// Must run before any request finishes, since the callbacks use mListView and
		// mMyLikeAdapter.
		mListView = (PullToRefreshListView)findViewById(R.id.myLike_listView);
		mMyLikeAdapter = new MyLikeAdapter(this);
		mListView.setAdapter(mMyLikeAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
		mListView.setScrollingWhileRefreshingEnabled(true);// 刷新时允许滚动
		mListView.setShowIndicator(false);
		mListView.onRefreshComplete();// 结束刷新状态
		mListView.setShowViewWhileRefreshing(true);// 刷新时显示新的view
		mListView.setMode(PullToRefreshBase.Mode.BOTH);// 下拉刷新和上拉加载模式
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				initData(0);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Pull-up loads the first page until it has arrived, because the next
				// offset is taken from mData's size.
				if(mData != null){
					initData(mData.size());
				}else{
					initData(0);
				}
				
			}
		});

	}
	
	private void initActionBar()
	{
		ActionBar mActionBar = (ActionBar)findViewById(R.id.actionbar);
		String title;
		// Your own profile gets the "my liked items" title, and any other id gets the "their liked
		// items" title.
		if(mProfileId == XCircleApplication.mCurrentUser.userId){
			title = "我喜欢的物品";
		}else{
			title = "TA喜欢的物品";
		}
		mActionBar.initActionBar(this, "", R.drawable.selector_back, title, -1, "", -1, new ActionBar.OnActionBarItemClickListener()
		{
			
			@Override
			public void onRightClick()
			{
				
			}
			
			@Override
			public void onLeftClick()
			{
				// The left (back) action closes this screen; the right action does nothing.
				MyLikeActivity.this.finish();
			}
		});
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there. This lets the
	 * network callback end the refresh through a message instead of touching the view.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// 结束刷新
			mListView.onRefreshComplete();
		}
		
	};
}
