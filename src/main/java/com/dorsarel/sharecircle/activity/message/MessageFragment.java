/*
 * Registers login and logout handlers with the shared controller for its whole life and builds the
 * pager in onCreateView. Polling is left to the host: startRefresh posts mRefreshTask, which calls
 * loadCounts and posts itself again every REFRESH_INTERVAL, and stopRefresh cancels it. Network
 * replies arrive on unknown threads and are moved to the main thread through mHandler before they
 * touch views, the list or the counts. updateCounts is the single place that sets both counts, the
 * radio badges and the listener. The news count is requested with a read time kept in its own
 * preferences file, and showPage writes that time whenever the news page is seen while the tab is
 * in front.
 */
package com.dorsarel.sharecircle.activity.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.MainContext;
import com.dorsarel.sharecircle.activity.adapter.FragAdapter;
import com.dorsarel.sharecircle.activity.adapter.MessageListAdapter;
import com.dorsarel.sharecircle.activity.login.LoginActivity;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.model.Messages;
import com.dorsarel.sharecircle.util.EventHandler;
import com.dorsarel.sharecircle.view.EmptyView;
import com.dorsarel.sharecircle.view.RadioView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The messages tab of the main screen: a two-page pager, the news feed (comments and likes on my items,
 * DynamicsLayout) on the left and the private message list (one row per sender) on the right. While
 * started it polls the unread counts, shows them on the two page buttons and tells its listener. The news
 * count is the news since the news page was last seen.
 */
public class MessageFragment extends Fragment {

    public interface OnNewsOrMessageCountChanged {
        void onNewsOrMessageCountChanged(int newsCount, int messageCount);
    }

    /**
     * Page size for the message list. A list length that is a multiple of 20 means the last page
     * was full.
     */
    private static final int LIMIT = 20;
    /**
     * 60 000 ms between two count polls.
     */
    private static final long REFRESH_INTERVAL = 60 * 1000;
    private static final String NEWS_PREFERENCES = "message_news";
    private static final String KEY_NEWS_READ_TIME = "KEY_NEWS_READ_TIME";
    /** Same start time as the news list asks for. */
    private static final String NEWS_START_TIME = "2013-12-06 12:00:00";

    /**
     * Public so the host can read them, and kept on the fragment, so onCreateView puts them back
     * on a radio built again.
     */
    public int newsCount;
    public int messageCount;

    private OnNewsOrMessageCountChanged mOnNewsOrMessageCountChanged;
    /**
     * Remembered apart from the pager. A rebuilt view opens on the page last shown, and
     * selectLeftPage or selectRightPage may set it before any view exists.
     */
    private int mCurrentPage = 0;
    /**
     * Set by onTabSelected and cleared by stopRefresh. showPage marks news read and loads messages
     * only while it is true, so a page change while the tab is hidden leaves the news count alone.
     */
    private boolean mTabSelected = false;
    /**
     * Guards startRefresh: a second call would otherwise start a second polling loop and double
     * the requests.
     */
    private boolean mRefreshing = false;

    private ViewPager mPager;
    private RadioView mRadioView;
    private View mNotLoginView;
    private DynamicsLayout mDynamicsLayout;
    private PullToRefreshListView mMessageListView;
    private MessageListAdapter mMessageAdapter;
    private ArrayList<Messages> mMessages;

    /**
     * Made on the thread that creates the fragment, the main thread, so everything posted through
     * it runs there.
     */
    private final Handler mHandler = new Handler();

    private final Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            loadCounts();
            // The next run is scheduled as soon as the requests are sent, not when they answer, so
            // polls stay REFRESH_INTERVAL apart.
            mHandler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    private final EventHandler mLoginHandler = new EventHandler(MainContext.MainEvent.LOGIN, "MessageFragment") {
        @Override
        public void handle(Object... args) {
            // Runs for every sign-in, even while the fragment has no view; each step below checks
            // for missing views itself.
            showLoginState();
            if (mDynamicsLayout != null) {
                mDynamicsLayout.initData(0);
            }
            loadMessages(0);
            loadCounts();
        }
    };

    private final EventHandler mLogoutHandler = new EventHandler(MainContext.MainEvent.LOGOUT, "MessageFragment") {
        @Override
        public void handle(Object... args) {
            // The list is replaced by a new empty one, so nothing of the previous user stays in
            // the adapter. Both counts and badges drop to zero.
            mMessages = new ArrayList<Messages>();
            if (mMessageAdapter != null) {
                mMessageAdapter.setData(mMessages);
            }
            updateCounts(0, 0);
            showLoginState();
        }
    };

    public MessageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so the handlers fire across view rebuilds and while
        // the view is gone.
        MainContext.sController.addEventHandler(mLoginHandler);
        MainContext.sController.addEventHandler(mLogoutHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        mPager = (ViewPager) view.findViewById(R.id.meaasge_viewpager);
        mRadioView = (RadioView) view.findViewById(R.id.radio_view);
        mNotLoginView = view.findViewById(R.id.view_not_login);

        mRadioView.initRadioView(getActivity(), "动态", "私信", new RadioView.OnRadioViewItemClickedListener() {
            @Override
            public void onLeftClick() {
                mPager.setCurrentItem(0);
            }

            @Override
            public void onRightClick() {
                mPager.setCurrentItem(1);
            }
        });

        view.findViewById(R.id.text_not_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });

        // Page 0 is DynamicsLayout and page 1 is the message list. mCurrentPage, selectLeftPage,
        // selectRightPage, showPage and refreshCurrentPage all depend on this order.
        mDynamicsLayout = new DynamicsLayout(getActivity());
        FragAdapter adapter = new FragAdapter();
        adapter.addView(mDynamicsLayout);
        adapter.addView(createMessageView(inflater));
        mPager.setAdapter(adapter);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes and radio taps both end here, so showPage is where the radio follows the
                // pager.
                mCurrentPage = position;
                showPage();
            }
        });
        mPager.setCurrentItem(mCurrentPage);
        // The radio is set directly because a new pager that is already on page 0 reports no page
        // change for setCurrentItem(0).
        if (mCurrentPage == 0) {
            mRadioView.selectedLeft();
        } else {
            mRadioView.selectedRight();
        }
        // Puts back the badge counts kept in the fields from before the view was rebuilt.
        mRadioView.setLeftNum(newsCount);
        mRadioView.setRightNum(messageCount);

        showLoginState();
        // Loads the first page at once; loadMessages does nothing while signed out.
        loadMessages(0);
        return view;
    }

    private View createMessageView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_message_layout, null, false);
        mMessageListView = (PullToRefreshListView) view.findViewById(R.id.msg_listView);
        mMessageListView.setShowViewWhileRefreshing(true);
        mMessageListView.setScrollingWhileRefreshingEnabled(false);
        // BOTH lets a pull down reload from offset 0 and a pull up fetch the next page.
        mMessageListView.setMode(PullToRefreshBase.Mode.BOTH);
        mMessageListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMessages(0);
                loadCounts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Another page exists only when the last one was full.
                if (mMessages != null && mMessages.size() > 0 && mMessages.size() % LIMIT == 0) {
                    // For example, 40 rows loaded gives 40 % 20 == 0, so the next page is asked
                    // for from offset 40. With 35 rows the last page was short, and the spinner is
                    // only closed.
                    loadMessages(mMessages.size());
                } else {
                    mMessageListView.onRefreshComplete();
                }
            }
        });
        mMessageListView.getRefreshableView().setEmptyView(new EmptyView(getActivity(), "暂无私信"));
        mMessageAdapter = new MessageListAdapter(getActivity());
        mMessageListView.setAdapter(mMessageAdapter);
        mMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's header takes the first position.
                int index = position - mMessageListView.getRefreshableView().getHeaderViewsCount();
                // With one header the first row comes as position 1 and maps to index 0. A tap
                // outside mMessages, or on a row without a sender to chat with, is ignored.
                if (mMessages == null || index < 0 || index >= mMessages.size() || mMessages.get(index).sender == null) {
                    return;
                }
                Messages message = mMessages.get(index);
                Intent chat = new Intent(getActivity(), ChatActivity.class);
                chat.putExtra("senderId", message.sender.id);
                chat.putExtra("senderName", message.sender.name);
                startActivity(chat);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
        return view;
    }

    public void setOnNewsOrMessageCountChanged(OnNewsOrMessageCountChanged listener) {
        mOnNewsOrMessageCountChanged = listener;
    }

    public int getTotalCount() {
        // Sum of the last two counts set by updateCounts; 3 news and 2 messages give 5.
        return newsCount + messageCount;
    }

    /** The messages tab has been brought to the front. */
    public void onTabSelected() {
        // mTabSelected must be set before showPage, which marks news read only while the tab is in
        // front.
        mTabSelected = true;
        showLoginState();
        showPage();
    }

    public void selectLeftPage() {
        // Stored even while there is no pager, so onCreateView later opens on this page.
        mCurrentPage = 0;
        if (mPager != null) {
            mPager.setCurrentItem(0);
        }
    }

    public void selectRightPage() {
        mCurrentPage = 1;
        if (mPager != null) {
            mPager.setCurrentItem(1);
        }
    }

    public void refreshCurrentPage() {
        // Signed out, the pager is hidden behind the login prompt, so there is nothing to refresh.
        if (!isLoggedIn() || mPager == null) {
            return;
        }
        if (mPager.getCurrentItem() == 0) {
            mDynamicsLayout.refreshData();
        } else {
            // the pull-to-refresh library (2.1.1) calls no listener on setRefreshing(): load as a pull down does
            mMessageListView.setRefreshing();
            loadMessages(0);
            loadCounts();
        }
    }

    /** Starts polling the unread counts, the first time at once. */
    public void startRefresh() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        // post, not a direct call, so the first load runs on a later pass of the main loop; from
        // then on mRefreshTask repeats itself.
        mHandler.post(mRefreshTask);
    }

    public void stopRefresh() {
        mRefreshing = false;
        // Stopping also counts the tab as left. A later page change marks news read only after
        // onTabSelected runs again.
        mTabSelected = false;
        mHandler.removeCallbacks(mRefreshTask);
    }

    @Override
    public void onDestroy() {
        // Ends the polling loop, which would otherwise keep posting to mHandler and keep this
        // fragment referenced after it is destroyed.
        stopRefresh();
        MainContext.sController.removeEventHandler(mLoginHandler);
        MainContext.sController.removeEventHandler(mLogoutHandler);
        super.onDestroy();
    }

    private boolean isLoggedIn() {
        return XCircleApplication.mCurrentUser.userId > 0;
    }

    private void showLoginState() {
        // Null until onCreateView has run; a login event before that changes only what the later
        // view will show.
        if (mNotLoginView == null) {
            return;
        }
        boolean loggedIn = isLoggedIn();
        mNotLoginView.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        mPager.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
    }

    /** Shows the current page: the radio follows it, and seeing the news page marks the news read. */
    private void showPage() {
        if (mRadioView == null) {
            return;
        }
        // Seeing the news page stores now as the read time, sets the news badge to 0 at once while
        // keeping the message count, and reloads the feed from the start. Later polls count only
        // news after that time.
        if (mCurrentPage == 0) {
            mRadioView.selectedLeft();
            if (mTabSelected && isLoggedIn()) {
                getNewsPreferences().edit().putString(KEY_NEWS_READ_TIME, now()).commit();
                updateCounts(0, messageCount);
                mDynamicsLayout.initData(0);
            }
        } else {
            mRadioView.selectedRight();
            if (mTabSelected && isLoggedIn()) {
                // The message page reloads from offset 0 each time it is shown with the tab in
                // front.
                loadMessages(0);
            }
        }
    }

    private static SharedPreferences getNewsPreferences() {
        return XCircleApplication.getContext().getSharedPreferences(NEWS_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String now() {
        // Locale.US keeps the digits ASCII whatever the device language; the time is in the
        // device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private void loadMessages(final int offset) {
        if (!isLoggedIn()) {
            return;
        }
        APIConnectionManager.getMessageList(offset, LIMIT, new APIConnectionManager.ConnectionHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(final APIConnectionManager.ConnectionResult result, final Object responseObj) {
                // onFinish may run off the main thread, so the list, the adapter and the spinner
                // are touched only in the posted runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMessageListView != null) {
                            // Closed for every result, failures included, so a failed pull never
                            // leaves the spinner running.
                            mMessageListView.onRefreshComplete();
                        }
                        if (APIConnectionManager.ConnectionResult.OK != result) {
                            return;
                        }
                        // A count of 0 comes as null.
                        ArrayList<Messages> page = responseObj == null ? new ArrayList<Messages>()
                                : new ArrayList<Messages>((java.util.List<Messages>) responseObj);
                        // Offset 0, or a list that is still null, starts over. Otherwise the page
                        // is appended: offset 20 adds rows 21 to 40 after the first 20.
                        if (offset == 0 || mMessages == null) {
                            mMessages = page;
                        } else {
                            mMessages.addAll(page);
                        }
                        if (mMessageAdapter != null) {
                            mMessageAdapter.setData(mMessages);
                        }
                    }
                });
            }
        });
    }

    private void loadCounts() {
        if (!isLoggedIn()) {
            // Signed out, the badges are cleared without sending any request.
            updateCounts(0, 0);
            return;
        }
        APIConnectionManager.getMessagesCount(new APIConnectionManager.ConnectionHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(final APIConnectionManager.ConnectionResult result, final Object responseObj) {
                if (APIConnectionManager.ConnectionResult.OK == result && responseObj instanceof Integer) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Keeps newsCount as it is, so the two replies may arrive in any order
                            // and each changes only its own count.
                            updateCounts(newsCount, (Integer) responseObj);
                        }
                    });
                }
            }
        });
        // Captured before the request so the reply can be compared with the read time stored when
        // it arrives. For example, if the news page is seen while the request is out, the stored
        // time changes, the strings differ, and the old count is dropped, so the badge stays at 0.
        final String created = getNewsPreferences().getString(KEY_NEWS_READ_TIME, NEWS_START_TIME);
        APIConnectionManager.getNewsCount(created, new APIConnectionManager.ConnectionHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(final APIConnectionManager.ConnectionResult result, final Object responseObj) {
                if (APIConnectionManager.ConnectionResult.OK == result && responseObj instanceof Integer) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // a reply asked for before the news page was last seen counts news already read
                            if (created.equals(getNewsPreferences().getString(KEY_NEWS_READ_TIME, NEWS_START_TIME))) {
                                updateCounts((Integer) responseObj, messageCount);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The single writer of both counts, always reached on the main thread in the paths shown. The
     * listener gets both values even when only one changed.
     */
    private void updateCounts(int news, int messages) {
        newsCount = news;
        messageCount = messages;
        if (mRadioView != null) {
            mRadioView.setLeftNum(newsCount);
            mRadioView.setRightNum(messageCount);
        }
        if (mOnNewsOrMessageCountChanged != null) {
            mOnNewsOrMessageCountChanged.onNewsOrMessageCountChanged(newsCount, messageCount);
        }
    }

    private void runOnUiThread(Runnable runnable) {
        // Always posts, even when already on the main thread, so the work runs after the current
        // message and never inline.
        mHandler.post(runnable);
    }
}
