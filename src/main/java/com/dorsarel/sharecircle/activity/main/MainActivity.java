/*
 * Hosts the app's main screen: a two-page pager (the feed fragment at index 0 and the message
 * fragment at index 1) that the bottom tab bar drives. The pager listener and the message-count
 * callback both pick the eye and message tab icons from the current page and the unread counts.
 * The feed fragment's scroll callback slides the bottom bar in and out. At start-up the activity
 * requests one location fix, handles any push extras in the launch intent, checks for a new
 * version at most once a day, and re-announces an existing login. On resume it reloads the user's
 * circles and restarts message polling, which stops again on pause.
 */
package com.dorsarel.sharecircle.activity.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvirex.mobile.sharedlib.LocationWatcher;
import com.talvirex.mobile.sharedlib.Sharedlib;
import com.briralix.analytics.AeAgent;
import com.briralix.fleetadsdk.lib.utils.Logger;
import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.MainContext;
import com.dorsarel.sharecircle.activity.XCircleBaseFragmentActivity;
import com.dorsarel.sharecircle.activity.account.AccountActivity;
import com.dorsarel.sharecircle.activity.account.NoAccountActivity;
import com.dorsarel.sharecircle.activity.adapter.MainAdapter;
import com.dorsarel.sharecircle.activity.detail.DetailActivity;
import com.dorsarel.sharecircle.activity.login.LoginActivity;
import com.dorsarel.sharecircle.activity.main.MainFragment.OnScrollStateChangedListener;
import com.dorsarel.sharecircle.activity.message.MessageFragment;
import com.dorsarel.sharecircle.activity.message.MessageFragment.OnNewsOrMessageCountChanged;
import com.dorsarel.sharecircle.common.ConfirmDialog;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager.ConnectionHandler;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager.ConnectionResult;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.model.SearchHistory;
import com.dorsarel.sharecircle.model.VersionUpdate;
import com.dorsarel.sharecircle.push.MyMsgIntentService;
import com.dorsarel.sharecircle.util.EventHandler;
import com.dorsarel.sharecircle.view.CustomViewPager;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// 主界面
public class MainActivity extends XCircleBaseFragmentActivity implements
		OnClickListener, TencentLocationListener {

	private FrameLayout mContainer;

	private ViewPager mPager;

	private LinearLayout mTabWaterFall;

	private LinearLayout mTabPublish;

	private LinearLayout mTabMessage;

	private MainFragment mMainFragment;

	private MessageFragment mMessageFragment;

	private List<Fragment> mFragments = new ArrayList<Fragment>();

	private EventHandler mLoginEventHandler;

	/**
	 * Counts back presses inside the current 6000 ms window; zero means the next press only warns.
	 */
	private int mRepeatConunt = 0;

	private View mGuidePage;

	private String KEY_FIRST = "KEY_MAIN_FIRST";

	/**
	 * True once the guide overlay has been dismissed at least once, because the overlay's click
	 * handler saves KEY_FIRST as true.
	 */
	private boolean isNormal = false;

	private ImageView mMessageView;

	private ImageView mEyeView;

	private LinearLayout mCategoryContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState stops the fragment manager from restoring old
		// fragments, so the pager always gets the two fresh instances created below.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		isNormal = XCircleApplication.getBoolean(KEY_FIRST);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// Screen size and density go into application-wide statics that other screens can read
		// without a Context.
		XCircleApplication.height = mDisplayMetrics.heightPixels;
		XCircleApplication.width = mDisplayMetrics.widthPixels;
		XCircleApplication.density = mDisplayMetrics.density;
		XCircleApplication.saveDensity();

		mContainer = (FrameLayout) findViewById(R.id.main_container);
		mPager = new CustomViewPager(this);
		mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

		mTabWaterFall = (LinearLayout) this
				.findViewById(R.id.main_tab_waterfall);
		mTabPublish = (LinearLayout) this.findViewById(R.id.main_tab_publish);
		mTabMessage = (LinearLayout) this.findViewById(R.id.main_tab_message);
		mMessageView = (ImageView) this.findViewById(R.id.main_tab_text4);
		mEyeView = (ImageView) this.findViewById(R.id.main_tab_text1);
		
		
		mTabWaterFall.setOnClickListener(this);
		mTabPublish.setOnClickListener(this);
		mTabMessage.setOnClickListener(this);

		if (mMainFragment == null) {
			mMainFragment = new MainFragment();
			Logger.error("mMainFragment", mMainFragment.toString());
		}

		if (mMessageFragment == null) {
			mMessageFragment = new MessageFragment();
		}

		// Insertion order fixes the page indexes: 0 is the feed and 1 is messages, matching the
		// cases in onPageSelected, onClick and initViewPage.
		mFragments.add(mMainFragment);
		mFragments.add(mMessageFragment);
		// The pager is built in code, so it needs an id here; the fragment adapter tags its
		// fragments with the container id, and adding them to a view without an id fails.
		mPager.setId(0x00f88888);// 随意找了一个id
		mPager.setAdapter(new MainAdapter(getSupportFragmentManager(),
				mFragments));
		mContainer.addView(mPager, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		mEyeView.setImageResource(R.drawable.eye_pressed);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Each page chooses pressed or unpressed icon variants. The message icon also
				// shows its "new" form whenever the message fragment reports a total count above
				// zero.
				switch (index) {
				case 0:
					mMainFragment.animationIn();
					mEyeView.setImageResource(R.drawable.eye_pressed);
					if (mMessageFragment.getTotalCount() > 0) {
						mMessageView
								.setImageResource(R.drawable.selector_message_new);
					} else {
						mMessageView
								.setImageResource(R.drawable.selector_message);
					}
					break;
				case 1:
					// The feed's scroll listener may have slid the bottom bar away, so it is
					// brought back when the message page has no hiding action bar of its own.
					if (!mMainFragment.isActionBarShow()) {
						Animation animation = AnimationUtils.loadAnimation(
								MainActivity.this, R.anim.push_up_in);
						animation.setFillAfter(true);
						findViewById(R.id.main_bottom_bar).startAnimation(
								animation);
					}
					mEyeView.setImageResource(R.drawable.selector_eye);
					mMessageFragment.onTabSelected();
					if (mMessageFragment.getTotalCount() > 0) {
						mMessageView
								.setImageResource(R.drawable.message_pressed_new);
					} else {
						mMessageView
								.setImageResource(R.drawable.message_pressed);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int index, float percent, int distance) {

			}

			@Override
			public void onPageScrollStateChanged(int index) {

			}
		});
		mMessageFragment
				.setOnNewsOrMessageCountChanged(new OnNewsOrMessageCountChanged() {
					@Override
					public void onNewsOrMessageCountChanged(int newsCount,
							int messageCount) {
						// With newsCount 0 and messageCount 3 while page 1 is showing, the pressed
						// "new" icon is chosen; with both counts at 0 the plain icon for the
						// current page is used.
						if (mMessageView != null) {
							switch (mPager.getCurrentItem()) {
							case 0:
								if (newsCount > 0 || messageCount > 0) {
									mMessageView
											.setImageResource(R.drawable.selector_message_new);
								} else {
									mMessageView
											.setImageResource(R.drawable.selector_message);
								}
								break;
							case 1:
								if (newsCount > 0 || messageCount > 0) {
									mMessageView
											.setImageResource(R.drawable.message_pressed_new);
								} else {
									mMessageView
											.setImageResource(R.drawable.message_pressed);
								}
								break;
							default:
								break;
							}
						}
					}
				});

		// Runs after the pager and its listeners are ready, because intentParse may switch pages
		// or select a message sub-page.
		requestLocationTencent();
		intentParse(getIntent());

		mGuidePage = findViewById(R.id.main_guide);
		if (isNormal) {
			mGuidePage.setVisibility(View.GONE);
		} else {
			mGuidePage.setVisibility(View.VISIBLE);
		}
		mGuidePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mGuidePage.setVisibility(View.GONE);
				XCircleApplication.save(KEY_FIRST, true);
			}
		});

		mMainFragment
				.setScrollStateChangedListener(new OnScrollStateChangedListener() {
					@Override
					public void isActionBarShown(boolean isActionBarShown) {
						// fillAfter keeps the bar where the animation leaves it; otherwise it
						// would jump back once a push_down_out finished.
						if (isActionBarShown) {
							Animation animation = AnimationUtils.loadAnimation(
									MainActivity.this, R.anim.push_up_in);
							animation.setFillAfter(true);
							findViewById(R.id.main_bottom_bar).startAnimation(
									animation);
						} else {
							Animation animation = AnimationUtils.loadAnimation(
									MainActivity.this, R.anim.push_down_out);
							animation.setFillAfter(true);
							findViewById(R.id.main_bottom_bar).startAnimation(
									animation);
						}
					}
				});

		// Version check and login re-announcement run once per creation, not on every resume.
		checkVersion();
		checkUserLogin();

		initAutoComplete();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handles push intents delivered to an already running instance, just as onCreate handles
		// the launching intent.
		intentParse(intent);
	}

	/**
	 * Opening the message page picks its sub-page from the counts. News only selects the left page
	 * and messages only selects the right. When both or neither are non-zero, the fragment's
	 * current sub-page is kept.
	 */
	private void initViewPage(int item) {
		if (item == 1) {
			if (mMessageFragment.newsCount == 0
					&& mMessageFragment.messageCount > 0) {
				mMessageFragment.selectRightPage();
			} else if (mMessageFragment.newsCount > 0
					&& mMessageFragment.messageCount == 0) {
				mMessageFragment.selectLeftPage();
			}
		}
		mPager.setCurrentItem(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held key counts. The first press shows a toast, and a second
		// press within 6000 ms finishes the activity. Back presses are consumed, and other keys
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mRepeatConunt == 0) {
				ToastUtil.showMessage("再按一次退出享换");
			} else {
				finish();
			}
			mRepeatConunt++;
			// Each counted press schedules its own reset. With presses at 0 s and 3 s the second
			// press finishes the activity; a single press at 0 s gets its reset at 6 s, so a press
			// at 7 s warns again.
			mContainer.postDelayed(new Runnable() {

				@Override
				public void run() {
					mRepeatConunt = 0;
				}
			}, 6000);
		}
		// Back always returns true, even on key repeats, so the system never handles it; other
		// keys fall through to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		// Every tab ignores taps while the feed reports its action bar hidden. Tapping the tab of
		// the page already showing refreshes that page instead of switching.
		switch (view.getId()) {
		case R.id.main_tab_waterfall:
			if (mMainFragment.isActionBarShow()) {
				if (mPager.getCurrentItem() == 0) {
					mMainFragment.refreshData();
				} else {
					initViewPage(0);
				}
			}
			break;
		case R.id.main_tab_message:
			if (mMainFragment.isActionBarShow()) {
				if (mPager.getCurrentItem() == 1) {
					mMessageFragment.refreshCurrentPage();
				} else {
					initViewPage(1);
				}
			}
			break;
		case R.id.main_tab_publish:
			if (mMainFragment.isActionBarShow()) {

				// A userId above zero counts as logged in. Otherwise a confirm dialog offers the
				// login screen, and the prompt is recorded with both analytics trackers.
				if (XCircleApplication.mCurrentUser.userId > 0) {
					MethodDialog dialog = new MethodDialog(this);
					dialog.show();
				} else {
					ConfirmDialog mDialog = new ConfirmDialog(
							this,
							getString(R.string.confirm_login_title),
							getString(R.string.confirm_login_content),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											MainActivity.this,
											LoginActivity.class);
									startActivity(intent);
								}
							});
					mDialog.show();
					AeAgent.onEvent(MainActivity.this,
							"login",
							"login_dialog");
					XCircleApplication.runGAEventTrack(
							this, "login",
							"login_dialog", null, null);
				}
			}
			break;
		}

	}

	/**
	 * Loads saved search history and drops duplicates with List.contains, so equality is whatever
	 * SearchHistory.equals defines. The first occurrence of each entry keeps its position.
	 */
	private void initAutoComplete() {
		List<SearchHistory> list = DBCache.getInstance().getSearchHistory();
		List<SearchHistory> filterList = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			if (!filterList.contains(list.get(i))) {
				filterList.add(list.get(i));
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.simple_dropdown_item, listToArray(filterList));
	}

	/**
	 * Maps each history entry to its text, keeping list order; an empty list gives an empty array.
	 */
	private String[] listToArray(List<SearchHistory> list) {
		String[] array = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			array[i] = list.get(i).text;
		}
		return array;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Circles are reloaded on every resume, so a login made on another screen is picked up
		// when the user returns here.
		initCircleData();
		if (mMessageFragment != null) {
			mMessageFragment.startRefresh();
		}
		// A logged-out user shows no unread badges, whatever counts the fragment kept from an
		// earlier session.
		if (XCircleApplication.mCurrentUser.userId <= 0) {
			mMessageFragment.messageCount = 0;
			mMessageFragment.newsCount = 0;
		}
		// Repeats the page-1 selection work when returning to the activity with the message page
		// already showing, since onPageSelected does not fire then.
		if (mPager.getCurrentItem() == 1) {
			mMessageFragment.onTabSelected();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMessageFragment != null) {
			// Pairs with startRefresh in onResume, so polling runs only while the activity is in
			// the foreground.
			mMessageFragment.stopRefresh();
		}
	}

	/**
	 * Routes a push intent by its "target" extra, then acknowledges the queued notification ids of
	 * that type. Without a target nothing happens. An unrecognised target skips navigation and
	 * sends an empty id string.
	 */
	private void intentParse(Intent intent) {
		System.out.println("intentParse");
		String nid = intent.getStringExtra("nid");
		final String type = intent.getStringExtra("target");
		String item_id = "";
		if (StrUtils.isEmpty(type)) {
			return;
		} else if (type.equals("message")) {
			initViewPage(1);
			mMessageFragment.selectRightPage();
		} else if (type.equals("comment") || type.equals("like")) {
			// A missing or non-numeric item_id makes Integer.parseInt throw NumberFormatException
			// here.
			item_id = intent.getStringExtra("item_id");
			int id = Integer.parseInt(item_id);
			System.out.println("intent parse:" + type + id);
			Intent intentDetail = new Intent(this, DetailActivity.class);
			intentDetail.putExtra(DetailActivity.ITEM_ID_CODE, id);
			startActivity(intentDetail);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (type.equals("follow")) {
			Intent intentProfile;
			// Follow notifications open the user's own profile when logged in, or the no-account
			// screen otherwise.
			if (XCircleApplication.mCurrentUser.userId > 0) {
				intentProfile = new Intent(this, AccountActivity.class);
				intentProfile.putExtra("PROFILE_ID",
						XCircleApplication.mCurrentUser.userId);
			} else {
				intentProfile = new Intent(this, NoAccountActivity.class);
			}
			startActivity(intentProfile);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		Logger.error("PUSH_NID", nid);
		String nids = "";
		if (type.equals("message")) {
			for (int i = 0; i < MyMsgIntentService.nid_message.size(); i++) {
				nids += MyMsgIntentService.nid_message.get(i) + ",";
			}
		} else if (type.equals("comment")) {
			for (int i = 0; i < MyMsgIntentService.nid_comment.size(); i++) {
				nids += MyMsgIntentService.nid_comment.get(i) + ",";
			}
		} else if (type.equals("like")) {
			for (int i = 0; i < MyMsgIntentService.nid_like.size(); i++) {
				nids += MyMsgIntentService.nid_like.get(i) + ",";
			}
		} else if (type.equals("follow")) {
			for (int i = 0; i < MyMsgIntentService.nid_follow.size(); i++) {
				nids += MyMsgIntentService.nid_follow.get(i) + ",";
			}
		}
		// Drops the trailing comma: ids 12 and 15 build "12,15," and are sent as "12,15".
		if (nids.length() > 0) {
			nids = nids.substring(0, nids.length() - 1);
		}
		Logger.error("Push ACK", nids);
		APIConnectionManager.ackNotification(nids,
				new ConnectionHandler() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish(ConnectionResult result,
							Object responseObj) {
						// On a successful ack, the queued id list of the matching type is emptied;
						// on failure the ids stay queued for a later ack.
						if (ConnectionResult.OK == result) {
							Logger.error("Push ACK", "success");
							if (type.equals("message")) {
								MyMsgIntentService.nid_message.clear();
							} else if (type.equals("like")) {
								MyMsgIntentService.nid_like.clear();
							} else if (type.equals("comment")) {
								MyMsgIntentService.nid_comment.clear();
							}
						}
					}
				});
	}

	private void checkVersion() {
		// Reads the time of the last check; if none has been stored the difference is large, so
		// the first run checks.
		long date = XCircleApplication.getLong("KEY_LATEST_CHECK_VERSION_DATE");
		// check at most once a day
		if (System.currentTimeMillis() - date >= 86400000L) {
			XCircleApplication.save("KEY_LATEST_CHECK_VERSION_DATE",
					System.currentTimeMillis());
		} else {
			return;
		}

		APIConnectionManager.getLatestVersion(new ConnectionHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish(ConnectionResult result, Object responseObj) {
				if (ConnectionResult.OK == result) {
					final VersionUpdate versionUpdate = (VersionUpdate) responseObj;
					PackageManager manager = MainActivity.this.getPackageManager();
					try {
						PackageInfo info = manager.getPackageInfo(
								MainActivity.this.getPackageName(), 0);
						String version = info.versionName;
						// Compares the server's version string with versionName by plain string
						// equality, so any difference, older or newer, shows the update prompt.
						if (!versionUpdate.android.equals(version)) {
							// The dialog is built and shown through runOnUiThread, posting it to
							// the UI thread from the network callback.
							MainActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ConfirmDialog dialog = new ConfirmDialog(
											MainActivity.this,
											"\u65b0\u7248\u672c\u63d0\u793a",
											"\u53d1\u73b0\u5e94\u7528\u65b0\u7248\u672c\uff0c\u5305\u62ec\u4ee5\u4e0b\u6539\u8fdb\uff1a\n"
													+ versionUpdate.androidDesc
													+ "\n\u8981\u73b0\u5728\u66f4\u65b0\u5417\uff1f",
											"\u9a6c\u4e0a\u66f4\u65b0", "\u4ee5\u540e\u518d\u8bf4",
											new OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent i = new Intent(
															Intent.ACTION_VIEW);
													i.setData(Uri
															.parse("http://app-download.example/"));
													MainActivity.this.startActivity(i);
												}
											});
									// Left gravity keeps the multi-line change description
									// readable instead of centred.
									dialog.setContentGravity(Gravity.LEFT);
									dialog.show();
								}
							});
						}
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	/**
	 * Copies the stream in 1024-byte chunks into memory and decodes it with the platform default
	 * charset. If an IOException occurs, whatever was read so far is returned.
	 */
	private String readTextFile(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {

		}
		return outputStream.toString();
	}

	/**
	 * Fetches the logged-in user's circles into XCircleApplication.mCircles; logged-out users and
	 * failed requests leave the stored list unchanged.
	 */
	private void initCircleData() {
		if (XCircleApplication.mCurrentUser.userId <= 0) {
			return;
		}
		APIConnectionManager.getUserCircle(
				XCircleApplication.mCurrentUser.userId, 100, 0,
				new ConnectionHandler() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish(ConnectionResult result,
							Object responseObj) {
						if (ConnectionResult.OK == result) {
							XCircleApplication.mCircles = (ArrayList) responseObj;
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// The handler is unregistered only if one was assigned, so the controller does not keep a
		// reference to a destroyed activity.
		if (mLoginEventHandler != null) {
			MainContext.sController.removeEventHandler(mLoginEventHandler);
		}
		super.onDestroy();
	}

	/**
	 * Strips a trailing administrative suffix before matching. City "杭州市" becomes "杭州" and matches
	 * any address containing it. The last character is removed whenever the suffix appears
	 * anywhere in the name.
	 */
	private boolean isCityMatch(String fulladdress, String city) {
		boolean result = false;
		if (city.contains("市")) {
			city = city.substring(0, city.length() - 1);
		}

		if (city.contains("省")) {
			city = city.substring(0, city.length() - 1);
		}

		if (fulladdress.contains(city)) {
			result = true;
		}

		return result;
	}

	private void checkUserLogin() {
		// Raising LOGIN at start-up lets listeners on the shared controller treat a restored
		// session like a fresh login.
		if (XCircleApplication.mCurrentUser.userId > 0) {
			MainContext.sController.raiseEvent(MainContext.MainEvent.LOGIN,
					"MainActivity");
		}
	}

	@Override
	public void onLocationChanged(TencentLocation clocation, int error,
			String reason) {

		// Coordinates are persisted only when both are non-zero, so a 0,0 fix updates the statics
		// but never overwrites saved values.
		if (error == TencentLocation.ERROR_OK) {
			TencentLocation location = clocation;
			if (location == null) {
				return;
			}

			XCircleApplication.latitude = location.getLatitude();
			XCircleApplication.longitude = location.getLongitude();

			if (XCircleApplication.latitude != 0
					&& XCircleApplication.longitude != 0) {
				XCircleApplication.save("latitude",
						String.valueOf(XCircleApplication.latitude));
				XCircleApplication.save("longitude",
						String.valueOf(XCircleApplication.longitude));
			}
			Logger.error("LOCATION", XCircleApplication.latitude + ","
					+ XCircleApplication.longitude);
			Logger.error("LOCATION", location.toString());
			location.getAddress();
			DBCache.getInstance().getLocations(0);
		}

		// Updates are removed after the first callback, successful or not, so the request with a
		// 5000 ms interval yields a single fix per creation.
		TencentLocationManager locationManager = TencentLocationManager
				.getInstance(this);
		locationManager.removeUpdates(this);

	}

	@Override
	public void onStatusUpdate(String arg0, int arg1, String arg2) {

	}

	private void requestLocationTencent() {
		TencentLocationRequest request = TencentLocationRequest.create()
				.setInterval(5000);
		TencentLocationManager locationManager = TencentLocationManager
				.getInstance(this);
		// A non-zero return code means the request was not registered; it is only printed, and no
		// callback will arrive.
		int error = locationManager.requestLocationUpdates(request, this);
		System.out.println("" + error);
	}

	/**
	 * Fallback locator: stores the fix as the Tencent path does, then resolves city and area ids
	 * on a worker thread. The geocoder lookup and database queries block, so they stay off the
	 * main thread.
	 */
	private void requestLocation() {
		Sharedlib.getInstance().getRealLocation(new LocationWatcher() {
			@Override
			public void onLocationReceived(Location location) {
				if (location == null) {
					return;
				}
				XCircleApplication.latitude = location.getLatitude();
				XCircleApplication.longitude = location.getLongitude();
				if (XCircleApplication.latitude != 0
						&& XCircleApplication.longitude != 0) {
					XCircleApplication.save("latitude",
							String.valueOf(XCircleApplication.latitude));
					XCircleApplication.save("longitude",
							String.valueOf(XCircleApplication.longitude));
				}
				Logger.error("LOCATION", XCircleApplication.latitude + ","
						+ XCircleApplication.longitude);
				final Location location2 = location;
				Logger.error("LOCATION", location2.toString());
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						List<Address> addressList2 = Sharedlib.getInstance()
								.getAddressViaGeocoder(MainActivity.this,
										location2, Locale.CHINA);
						// Only the first geocoder result and its first address line are used for
						// matching.
						if (addressList2.size() > 0) {
							Address address = addressList2.get(0);
							Logger.error("LOCATION", address.toString());
							String addressLine = address.getAddressLine(0);
							List<com.dorsarel.sharecircle.model.Location> cities = DBCache
									.getInstance().getLocations(0);
							for (com.dorsarel.sharecircle.model.Location city : cities) {
								int cityId = city.locationId;
								if (isCityMatch(addressLine, city.name)) {
									XCircleApplication.mLocationIdCity = city.locationId;
									List<com.dorsarel.sharecircle.model.Location> locationList = DBCache
											.getInstance().getLocations(cityId);
									// Every matching area overwrites the previous one, so the last
									// area in the list that the address contains wins. City and
									// area names are set only when some area matches, while the
									// city id is set as soon as the city matches.
									for (com.dorsarel.sharecircle.model.Location area : locationList) {
										if (addressLine.contains(area.name)) {
											XCircleApplication.mLocationIdArea = area.locationId;
											XCircleApplication.mLocationCityStr = city.name;
											XCircleApplication.mLocationAreaStr = area.name;
										}
									}
									// only the first matching city is used
									break;
								}
							}
						}
					}
				};
				Thread thread = new Thread(runnable);
				thread.start();
			}
		});
	}
}
