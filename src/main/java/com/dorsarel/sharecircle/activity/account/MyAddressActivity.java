/*
 * Lists the addresses from the server in one of two modes picked by the launching intent: choosing
 * an address for a publish item, or managing addresses. In choose mode, a tap or long press writes
 * the address id and name into the shared PublishData item and finishes. In manage mode, it opens
 * a popup to edit or delete the address. Every resume reloads the list, unless a new address came
 * back from the create screen in choose mode; then onResume hands that address to PublishData and
 * to the caller, and finishes.
 */
package com.dorsarel.sharecircle.activity.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.activity.adapter.MyAddressAdapter;
import com.dorsarel.sharecircle.activity.publish.PublishData;
import com.dorsarel.sharecircle.common.ConfirmDialog;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.model.Address;
import com.dorsarel.sharecircle.view.ActionBar;
import com.dorsarel.sharecircle.view.EmptyView;

import java.util.ArrayList;

/**
 * 我的地址界面
 */

public class MyAddressActivity extends XCircleBaseActivity {
	/**
	 * Intent extra key selecting the mode; STATUS_PUBLISH and STATUS_NORMAL are its two values,
	 * matched by the literals 33 and 34 in the switches below.
	 */
	public static String KEY_STATUS = "KEY_STATUS";
	public static int STATUS_PUBLISH = 33;
	public static int STATUS_NORMAL = 34;

	private PullToRefreshListView mListView;
	private EmptyView mEmptyView;
	private MyAddressAdapter mMyLocationAdapter;
	private ArrayList<Address> mData = null;
	private int mSatus = STATUS_NORMAL;

	/**
	 * Set by onActivityResult when request 101 returns OK; onActivityResult runs before onResume,
	 * so the next onResume sees the flag and finishes with the new address.
	 */
	private boolean mFlag = false;

	private static final int LIMIT = 100;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mListView.onRefreshComplete();
		}

	};

	/**
	 * Id and name of an address created in choose mode, copied from the create screen's result;
	 * they stay -1 and empty until then.
	 */
	private int mAddressId = -1;
	private String mAddressName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address);
		mEmptyView = new EmptyView(this);
		try {
			// The mode is read before initView because the action bar title and the adapter status
			// depend on it; a missing extra leaves normal mode.
			mSatus = getIntent().getIntExtra(KEY_STATUS, STATUS_NORMAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();

	}

	@Override
	protected void onResume() {
		// While mFlag is false, every resume reloads the list, including the first one and returns
		// from the edit or create screen.
		if (! mFlag) {
			initData(0);
		} else {
			PublishData.getInstantce().item.addressId = mAddressId;
			PublishData.getInstantce().item.address = mAddressName;
			Intent intent = new Intent();
			intent.putExtra("id", mAddressId);
			intent.putExtra("name", mAddressName);
			setResult(RESULT_OK, intent);
			finish();
		}

		super.onResume();
	}

	private void initData(final int offset) {
		// On OK, the response replaces mData and is handed to the adapter on the UI thread; any
		// other result leaves the list unchanged.
		APIConnectionManager.getAddressList(0, LIMIT, new APIConnectionManager.ConnectionHandler() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
				if (APIConnectionManager.ConnectionResult.OK == result) {
					mData = (ArrayList<Address>)responseObj;
					MyAddressActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMyLocationAdapter.setDataList(mData);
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
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				initData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A full page means more may exist: 100 entries fetch again, while 37 only end the
				// refresh animation.
				if (mData.size() % LIMIT == 0) {
					initData(mData.size());
				} else {
					mHandler.sendEmptyMessage(0);
				}
			}
		});
		mMyLocationAdapter = new MyAddressAdapter(this);
		mListView.setAdapter(mMyLocationAdapter);
		// Choose mode (33) sets the adapter to its publish status, and manage mode (34) to the
		// normal one.
		switch (mSatus) {
			case 33:
				mMyLocationAdapter.setStatus(true);
				break;
			case 34:
				mMyLocationAdapter.setStatus(false);
				break;
		}

		mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Index 0 of the refreshable list is a header row, so position 1 maps to mData
				// index 0; entries with a negative id ignore the press.
				final int addressId = mData.get(position - 1).addressId;
				String addressName = mData.get(position - 1).address;
				if (addressId >= 0){
					switch (mSatus) {
						case 33:
							PublishData.getInstantce().item.addressId = addressId;
							PublishData.getInstantce().item.address = addressName;
							finish();
							break;
						case 34:
							MethodPopUp popwindow = new MethodPopUp(position-1);
							popwindow.show();
							break;
					}
				}

				// Returning true consumes the long press, so the click listener does not also fire
				// for the same touch.
				return true;
			}
		});
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int addressId = mData.get(position-1).addressId;
				String addressName = mData.get(position-1).address;
				if (addressId >= 0) {
					switch (mSatus) {
						case 33:
							PublishData.getInstantce().item.addressId = addressId;
							PublishData.getInstantce().item.address = addressName;
							finish();
							break;
						case 34:
							MethodPopUp popwindow = new MethodPopUp(position-1);
							popwindow.show();
							break;
					}
				}

			}
		});
		mListView.setEmptyView(mEmptyView);
		mEmptyView.setText("暂无地址");
	}

	private void initActionBar() {
		ActionBar mActionBar = (ActionBar)findViewById(R.id.actionbar);
		String title = "";
		if (mSatus == STATUS_NORMAL) {
			title = "我的地址";
		} else {
			title = "选择地址";
		}
		// The title reads choose-address in publish mode and my-address otherwise; the right
		// button opens the create screen.
		mActionBar.initActionBar(MyAddressActivity.this, "", R.drawable.selector_back, title,
				-1, "", R.drawable.selector_add_new_address, new ActionBar.OnActionBarItemClickListener() {
			@Override
			public void onRightClick() {
				if (mSatus == STATUS_PUBLISH) {
					// Only request code 101 is handled on return, where it sets mFlag so onResume
					// passes the new address back; 103 falls through, and onResume simply reloads.
					startActivityForResult(new Intent(MyAddressActivity.this, CreateAddressTencentActivity.class), 101);
				} else {
					startActivityForResult(new Intent(MyAddressActivity.this, CreateAddressTencentActivity.class), 103);
				}

			}

			@Override
			public void onLeftClick() {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 101:
				if (resultCode == RESULT_OK) {
					mFlag = true;
					mAddressId = data.getIntExtra("KEY_ADDRESS_ID", -1);
					mAddressName = data.getStringExtra("KEY_ADDRESS_NAME");
				}
				break;
			// Request 102 comes from the edit popup; it clears mFlag so the next onResume reloads
			// the list.
			case 102:
				if (resultCode == RESULT_OK) {
					mFlag = false;

				}
				break;
		}
	}
	/**
	 * Sends the delete only for a non-negative id; on OK the entry is dropped locally instead of
	 * reloading the list, and any other result keeps the list as it was.
	 */
	private void deleteAddress(int mAddressId, final int position) {
		if (mAddressId >= 0) {
			APIConnectionManager.deleteAddress(mAddressId, new APIConnectionManager.ConnectionHandler() {
				@Override
				public void onStart() {
				}

				@Override
				public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
					if (APIConnectionManager.ConnectionResult.OK == result) {


						// The position is the one captured when the dialog opened. A reload in
						// between could shift it and remove a different entry from the local list.
						// removed from a copy: the adapter's list changes only on the UI thread (setDataList)
						mData = new ArrayList<Address>(mData);
						mData.remove(position);
						MyAddressActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mMyLocationAdapter.setDataList(mData);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Popup for one address in manage mode; it captures the mData entry and its index when it is
	 * built, and edit and delete use those later.
	 */
	class MethodPopUp extends Dialog implements View.OnClickListener {
		private Address mAddress;
		private int position;

		public MethodPopUp(int position) {
			super(MyAddressActivity.this, R.style.trans_dialog);
			this.position = position;
			mAddress = mData.get(position);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.pop_up_window_method);
			setCanceledOnTouchOutside(true); // Sets whether this dialog is
			// canceled when touched outside the window.

			findViewById(R.id.method_pop_edit).setOnClickListener(this);
			findViewById(R.id.method_pop_delete).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.method_pop_edit:
					dismiss();
					Intent intent = new Intent(MyAddressActivity.this, CreateAddressTencentActivity.class);
					intent.putExtra("ADDRESS", mAddress);
					// Editing reuses the create screen, passing the address as an extra under
					// request 102.
					startActivityForResult(intent, 102);
					break;
				case R.id.method_pop_delete:
					// An address in use cannot be deleted; otherwise a confirm dialog calls
					// deleteAddress only when the user confirms.
					if (mAddress.inUse) {
						ToastUtil.showMessage("该地址正在使用不可删除！");
					} else {
						ConfirmDialog dialog = new ConfirmDialog(MyAddressActivity.this, "确认删除", "要删除该地址吗？", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								deleteAddress(mAddress.addressId, position);
							}
						});
						dialog.show();
					}

					// The popup closes in either case, while the confirm dialog stays open on its
					// own.
					dismiss();
					break;

			}
		}
	}
}
