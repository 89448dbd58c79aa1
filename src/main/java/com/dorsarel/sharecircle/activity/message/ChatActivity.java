/*
 * Runs a private-message conversation with one user, whose id, name and optional mobile number
 * come from the Intent. History is fetched in pages of LIMIT, sorted with ASCMessageComparator and
 * handed to ChatMsgAdapter. While the screen is resumed, a self-reposting Runnable reloads the
 * newest page every 60 seconds. The unsent draft is saved per senderId in SharedPreferences on
 * pause and restored on resume. A successful send appends a locally built message instead of
 * refetching, and an optional item from the Intent is attached to the first sent message only.
 * After every fetch, mHandler ends the pull-to-refresh animation on the main thread.
 */
package com.dorsarel.sharecircle.activity.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.activity.adapter.ChatMsgAdapter;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.model.Messages;
import com.dorsarel.sharecircle.model.SimpleItem;
import com.dorsarel.sharecircle.model.SimpleSender;
import com.dorsarel.sharecircle.util.ASCMessageComparator;
import com.dorsarel.sharecircle.view.ActionBar;
import com.dorsarel.sharecircle.view.EmptyView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ChatActivity extends XCircleBaseActivity {
	private final static int LIMIT = 10;
	/**
	 * Serves both as the preferences file name and as the draft key prefix. The key is PREFS_NAME
	 * + senderId, so sender 42 uses "message_sketch42".
	 */
	private static String PREFS_NAME = "message_sketch";

	private PullToRefreshListView mPullToRefreshListView;
	private EditText mMessageContent;
	private Button mSendButton;

	private ArrayList<Messages> mData;
	private ChatMsgAdapter mChatMsgAdapter;

	private int senderId;
	private String senderName;
	private String senderMobile = null;

	private SharedPreferences mSharedPreferences;

	/**
	 * Created with the activity, so it posts to the main thread. Because the Runnable reposts
	 * itself, it keeps firing every 60 s until removeCallbacks in onPause or onDestroy.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		public void run() {
			update();
			handler.postDelayed(this, 60 * 1000);
		}

		void update() {
			initData(0);
		}
	};
	/**
	 * -1 means no item is attached. It is set from the "item" extra and reset to -1 after the
	 * first successful send.
	 */
	private int itemId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		mSharedPreferences = getSharedPreferences(PREFS_NAME, 0);

		Intent intent = getIntent();
		// With the -1 default, initData never loads history, because it requires senderId > -1.
		senderId = intent.getIntExtra("senderId", -1); // receverId
		senderName = intent.getStringExtra("senderName");
		try {
			senderMobile = intent.getStringExtra("senderMobile");
		} catch (Exception e) {
		}

		SimpleItem item = (SimpleItem) intent.getSerializableExtra("item");
		if (item != null) {
			itemId = item.itemId;
			itemObj = item;
		}

		initData(0);
		initView();
		mChatMsgAdapter = new ChatMsgAdapter(this);

		mPullToRefreshListView.getRefreshableView().setEmptyView(
				new EmptyView(this, "暂无私信"));
		mPullToRefreshListView.setAdapter(mChatMsgAdapter);

		// Keeps the list scrolled to the newest message when the view height changes.
		initResizeListViewListener();

		mMessageContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// This checks the text as it was before the edit. afterTextChanged repeats the
				// check on the new text, and that result is the one that remains.
				if (!TextUtils.isEmpty(mMessageContent.getText().toString()
						.trim())) {
					mSendButton.setEnabled(true);
					mSendButton.setTextColor(getResources().getColor(
							R.color.msg_btn_text_normal));
				} else {
					mSendButton.setEnabled(false);
					mSendButton.setTextColor(getResources().getColor(
							R.color.msg_btn_text_disable));
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String s = mMessageContent.getText().toString().trim();
				if (!TextUtils.isEmpty(s)) {
					mSendButton.setEnabled(true);
					mSendButton.setTextColor(getResources().getColor(
							R.color.msg_btn_text_normal));
					// Limits messages to 140 characters: pasting 150 keeps the first 140. The
					// setText call re-enters this watcher, but the second pass sees exactly 140
					// characters and stops. The cursor is then moved to the end.
					if (s.length() > 140) {
						s = s.substring(0, 140);
						mMessageContent.setText(s);
						mMessageContent.setSelection(s.length());
					}
				} else {
					mSendButton.setEnabled(false);
					mSendButton.setTextColor(getResources().getColor(
							R.color.msg_btn_text_disable));
				}
			}
		});
		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The text is trimmed here, matching the watcher, which enables the button only
				// for non-blank trimmed text.
				sendMessage(mMessageContent.getText().toString().trim());
			}
		});

	}

	@SuppressLint("NewApi")
	private void initResizeListViewListener() {
		// OnLayoutChangeListener exists only from API 11, so on older devices the list does not
		// auto-scroll on resize.
		if (Build.VERSION.SDK_INT >= 11) {
			mPullToRefreshListView
					.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
						@Override
						public void onLayoutChange(View v, int left, int top,
								int right, int bottom, int oldLeft, int oldTop,
								int oldRight, int oldBottom) {
							// A change in bottom, such as the soft keyboard shrinking the view,
							// moves the selection to getCount(), which scrolls to the last row.
							if (mChatMsgAdapter != null && bottom != oldBottom) {
								mPullToRefreshListView
										.getRefreshableView()
										.setSelection(mChatMsgAdapter
												.getCount());
							}
						}
					});
		}
	}

	@Override
	protected void onResume() {
		// Restores the draft saved by savaMessage, or "" if there is none. The first periodic
		// refresh comes one minute after resume, not immediately.
		String content = mSharedPreferences.getString(PREFS_NAME + senderId,
				"");
		mMessageContent.setText(content);
		handler.postDelayed(runnable, 60 * 1000);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Saves the draft before stopping the timer, so no refresh runs while the screen is
		// paused.
		savaMessage();
		Log.d("ChatActivity", "*******************停止计时刷新");
		handler.removeCallbacks(runnable);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * The button stays disabled during the request. On success, clearing the field makes the text
	 * watcher keep it disabled. On failure it is re-enabled below.
	 */
	private void sendMessage(final String messageComtent) {
		mSendButton.setEnabled(false);
		mSendButton
				.setTextColor(getResources().getColor(R.color.msg_btn_text_disable));
		APIConnectionManager.createMessage(senderId, messageComtent, itemId,
				new APIConnectionManager.ConnectionHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish(APIConnectionManager.ConnectionResult result,
							Object responseObj) {
						// Builds the sent message locally from the current user. Its created time
						// is the device clock formatted by StrUtils.getUTCString.
						if (APIConnectionManager.ConnectionResult.OK == result) {
							SimpleSender sender = new SimpleSender();
							sender.id = XCircleApplication.mCurrentUser.userId;
							sender.avatar = XCircleApplication.mCurrentUser.avatar;
							sender.name = XCircleApplication.mCurrentUser.name;

							final Messages message = new Messages();
							message.content = messageComtent;
							message.sender = sender;
							message.created = StrUtils.getUTCString(new Date());

							// Only the first successful message carries the item. Resetting itemId
							// makes later createMessage calls pass -1.
							if (itemId > 0) {
								itemId = -1;
								message.item = itemObj;
							}

							// The callback may arrive off the main thread, so the list and views
							// are changed inside runOnUiThread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mData == null) {
										mData = new ArrayList<Messages>();
									}
									// Appends at the end, so the newest message is last, matching
									// the ascending sort used for history.
									mData.add(mData.size(), message);
									mChatMsgAdapter.setData(mData);
									mMessageContent.setText("");
									mPullToRefreshListView
											.getRefreshableView()
											.setSelection(mData.size());

									InputMethodManager imm = (InputMethodManager) mMessageContent
											.getContext().getSystemService(
													Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											mMessageContent.getWindowToken(), 0);
								}
							});

						} else {
							ToastUtil.showMessage("私信发送失败，请重发！");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mSendButton.setEnabled(true);
								}
							});
						}
					}

				});
	}

	/**
	 * 储存未发送的私信到本地
	 */
	private void savaMessage() {
		Log.d("***************", mMessageContent.getText().toString().trim());
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Stores the trimmed text. An empty field overwrites any older draft with "", so clearing
		// the field also clears the saved draft.
		editor.putString(PREFS_NAME + senderId, mMessageContent.getText().toString().trim());
		// commit writes synchronously before onPause continues.
		editor.commit();

	}

	/**
	 * Offset 0 replaces the list with the newest page. A non-zero offset appends the next page to
	 * the messages already held. Both paths re-sort ascending, so fetched pages slot in by order.
	 */
	private void initData(final int offset) {
		if (senderId > -1) {
			APIConnectionManager.getHistoryMessageList(senderId, true, offset,
					LIMIT, new APIConnectionManager.ConnectionHandler() {

						@Override
						public void onStart() {
						}

						@Override
						public void onFinish(APIConnectionManager.ConnectionResult result,
								Object responseObj) {
							// Ends the refresh animation whatever the result, including failures.
							mHandler.sendEmptyMessage(0);
							if (APIConnectionManager.ConnectionResult.OK == result) {
								if (offset == 0) {
									mData = (ArrayList<Messages>) responseObj;
								} else {
									// a copy: the adapter's list changes on the UI thread only
									mData = new ArrayList<Messages>(mData);
									mData.addAll((ArrayList<Messages>) responseObj);
								}

								// 该排序方法在自己的ASCMessageComparator类中
								ASCMessageComparator comp = new ASCMessageComparator();
								// 调用Collections的sort（）方法进行排序
								Collections.sort(mData, comp);

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mChatMsgAdapter.setData(mData);
										// Only a first-page load jumps to the bottom. Loading
										// older pages leaves the scroll position alone.
										if (offset == 0) {
											mPullToRefreshListView
													.getRefreshableView()
													.setSelection(mData.size());
										}
									}
								});

							}
						}

					});
		}
	}

	private void initView() {

		initActionBar();

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.msg_listview);
		mPullToRefreshListView.setShowViewWhileRefreshing(true);
		mPullToRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Loads more only when the count is a full multiple of LIMIT. For example,
						// 20 messages fetch from offset 20, while 17 means the last page was
						// short, so the animation is simply stopped. A null list also just stops
						// it.
						if (mData != null && ((mData.size() % LIMIT) == 0)) {
							initData(mData.size());
						} else {
							mHandler.sendEmptyMessage(0);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Reloads only the newest page, replacing any older pages loaded before.
						initData(0);
					}
				});

		mMessageContent = (EditText) findViewById(R.id.et_sendmessage);
		mSendButton = (Button) findViewById(R.id.btn_send);
	}

	private void initActionBar() {
		ActionBar mActionBar = (ActionBar) findViewById(R.id.actionbar);
		int res = -1;
		// The call icon appears only when a mobile number was passed. Otherwise res stays -1 and
		// no call icon is given.
		if (!StrUtils.isEmpty(senderMobile)) {
			res = R.drawable.selector_call;
		}
		mActionBar.initActionBar(this, "", R.drawable.selector_back,
				senderName, -1, "", res,
				new ActionBar.OnActionBarItemClickListener() {
					@Override
					public void onLeftClick() {
						finish();
					}

					@Override
					public void onRightClick() {
						if (StrUtils.isEmpty(senderMobile)) {
						} else {
							// ACTION_CALL dials without a confirmation screen and needs the
							// CALL_PHONE permission.
							Intent phoneIntent = new Intent("android.intent.action.CALL",
									Uri.parse("tel:" + senderMobile));
							startActivity(phoneIntent);
						}
					}
				});
	}

	private SimpleItem itemObj;

	/**
	 * Created on the main thread, so onRefreshComplete runs there even when sendEmptyMessage is
	 * called from a network callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mPullToRefreshListView.onRefreshComplete();
		}
	};
}
