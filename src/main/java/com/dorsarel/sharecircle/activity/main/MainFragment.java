/*
 * Drives a two-tab item list, discovery and circle, shown in a pull-to-refresh list with a sliding
 * action bar and filter bar. Each tab keeps its own string filter map. Filter popups, the search
 * bar and the search screen's result edit that map, and most edits then call
 * mList.setRefreshing(). Its pull event runs initData, which asks APIConnectionManager.getItemList
 * for a page and hands the reply to the current tab's adapter on the UI thread. Touch and scroll
 * listeners animate both bars and keep isActionBarShow and isFilterShow in step with them.
 */
package com.dorsarel.sharecircle.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.briralix.analytics.AeAgent;
import com.briralix.fleetadsdk.animation.listview.swinginadapters.prepared.CardsAnimationAdapter;
import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.MainContext;
import com.dorsarel.sharecircle.activity.account.AccountActivity;
import com.dorsarel.sharecircle.activity.account.NoAccountActivity;
import com.dorsarel.sharecircle.activity.adapter.CircleAdapter;
import com.dorsarel.sharecircle.activity.adapter.DiscoveryAdapter;
import com.dorsarel.sharecircle.activity.login.LoginActivity;
import com.dorsarel.sharecircle.common.ConfirmDialog;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.model.Category;
import com.dorsarel.sharecircle.model.Circle;
import com.dorsarel.sharecircle.model.Item;
import com.dorsarel.sharecircle.model.Location;
import com.dorsarel.sharecircle.util.EventHandler;
import com.dorsarel.sharecircle.util.ViewUtils;
import com.dorsarel.sharecircle.view.ActionBar;
import com.dorsarel.sharecircle.view.EmptyView;
import com.pelvavia.android.util.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainFragment extends Fragment {
    /**
     * Tab codes stored in mStatus. selectedLeft picks discovery and selectedRight picks circle.
     * SearchActivity receives the current code as KEY_STATUS.
     */
    public static final int STATUS_DISCOVERY = 0x0101;
    public static final int STATUS_CIRCLE = 0x0102;
    /**
     * Request code used to start SearchActivity. onActivityResult does not compare against it and
     * reads KEY_KEYWORD from whatever Intent comes back.
     */
    public static final int REQUEST_CODE_SEARCH = 0x9001;
    /**
     * Page size sent as the limit of each item request: 0x14 is 20. After a first page of 20
     * items, a pull-up asks for offset mData.size(), which is 20.
     */
    private static final int LIMIT = 0x14;


    /**
     * Filled by ButterKnife.inject in onCreateView. These labels show the current choice of a
     * popup: source and exchange method on the circle bar, and category on each tab's bar.
     */
    @InjectView(R.id.filter_source_text)
    TextView mFilterSourceText;
    @InjectView(R.id.filter_method_text)
    TextView mFilterMethodText;
    @InjectView(R.id.filter_category_text)
    TextView mFilterCategoryText;
    @InjectView(R.id.filter_category_text_discovery)
    TextView mFilterCategoryTextDiscovery;
    /**
     * Found with findViewById rather than injected. It shows the discovery location, and location
     * rows in the popup update it.
     */
    private TextView mFilterCityText;
    private EditText searchEdittext;
    TextView searchTag;
    private ImageView mRefreshImage;

    /**
     * Records which popup is open, so tapping the same filter again closes the popup instead of
     * rebuilding it. The value is NONE while no popup is showing.
     */
    private enum TypePop {DISCOVERY_LOCATION, DISCOVERY_CATEGORY, CIRCLE_SOURCE, CIRCLE_METHOD, CIRCLE_CATEGORY,NONE}

    /**
     * Static handler used only to post mTypePop updates. A Handler built with no looper argument
     * binds to the looper of the thread that first loads this class.
     */
    static Handler delayHandler = new Handler() {
    };

    private int mStatus = STATUS_DISCOVERY;
    /**
     * Items shown in the current tab, and null until the first successful reply. Pull-up uses its
     * size as the next offset.
     */
    private ArrayList<Item> mData = null;
    /**
     * Query parameters for the discovery tab: location, category as comma-separated ids, and
     * keyword. The number of entries in this map is also what initData compares to decide whether
     * a reply is stale.
     */
    private HashMap<String, String> mDiscoveryfilter = new HashMap<String, String>();
    /**
     * Query parameters for the circle tab. Examples are location, showNearby with longitude and
     * lattitude, exchangeMethod, showFollowings, circles, category and keyword. The search methods
     * remove the keys that exclude one another before adding their own.
     */
    private HashMap<String, String> mCirclefilter = new HashMap<String, String>();

    private View mActionBar;

    /**
     * Told true when the action bar slides in and false when it slides out. Both the touch
     * listener and onResume notify it, but animationIn does not.
     */
    private OnScrollStateChangedListener mScrollStateChangedListener;
    private ActionBar.OnActionBarItemClickListener mOnActionBarItemClickListener;
    private TextView mLeftView, mRightView, mLeftNum, mRightNum, mMiddle;
    private RelativeLayout mLeftLayout, mRightLayout;
    private ImageView mLeft, mRight;
    /**
     * mFilterDiscovery and mFilterCircle sit together in mFilterContainer. While the bar is shown,
     * one is VISIBLE and the other INVISIBLE, according to mStatus.
     */
    private View mLeftContainer, mRightContainer, mFilterContainer, mFilterCircle, mFilterDiscovery;

    public PullToRefreshListView mList;
    private DiscoveryAdapter mDiscoveryAdapter;
    private CircleAdapter mCircleAdapter;
    /**
     * The adapter actually set on the list for the discovery tab: the CardsAnimationAdapter
     * wrapper on API 16 and later, otherwise the plain DiscoveryAdapter. initData compares the
     * shown adapter against this one, not against mDiscoveryAdapter.
     */
    private ListAdapter mDiscoveryListAdapter;

    /**
     * These flags follow the slide animations and are not read back from view visibility. Every
     * show or hide path must set them, or the guards in the show and hide methods go out of step.
     */
    private Boolean isActionBarShow = true;
    private Boolean isFilterShow = false;

    /**
     * Read only in onCreateView, so setIsShowSearchBar has to be called before the view is created
     * to have any effect.
     */
    private boolean isShowSearchBar = false;

    public Boolean isActionBarShow() {
        return isActionBarShow;
    }

    public Boolean isFilterShow() {
        return isFilterShow;
    }

    public static interface OnScrollStateChangedListener {
        public void isActionBarShown(boolean isShown);
    }

    /**
     * Any message ends the list's refresh indicator. initData sends one at the start of every
     * reply, success or failure, so the spinner stops even when the reply is then dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mList.onRefreshComplete();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView because initData sets its text and installs it as the list's
        // empty view.
        mEmptyView = new EmptyView(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Page tracking begins here and ends in onPause, so each visit to the fragment is counted
        // as one span.
        AeAgent.trackPageBegin(getActivity(), "ItemList");
        // Coming back to the fragment always restores an action bar that was slid away, and the
        // listener hears true.
        if (!isActionBarShow) {
            if (mScrollStateChangedListener != null)
                mScrollStateChangedListener.isActionBarShown(true);
            Animation in = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.push_down_in);
            in.setFillAfter(true);
            mActionBar.startAnimation(in);
            isActionBarShow = true;
        }
        // The action bar is rebuilt so its search icon reflects a keyword stored by
        // onActivityResult, which is delivered before onResume. Page one is then reloaded
        // directly, not through setRefreshing.
        initActionBar();
        initData(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        AeAgent.trackPageEnd(getActivity(), "ItemList");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addEventHandler call in onCreateView, so the controller no longer calls
        // into a destroyed fragment on logout.
        if (mClearSearchHistoryHandler != null) {
            MainContext.sController.removeEventHandler(mClearSearchHistoryHandler);
        }
    }

    /**
     * Empties mData in place and keeps the list reference. The next pull-up then sees size 0 and
     * loads from offset 0.
     */
    public void clearData() {
        if (mData != null) {
            mData.clear();
        }
    }

    public void setIsShowSearchBar(boolean isShowSearchBar) {
        this.isShowSearchBar = isShowSearchBar;
    }

    public void setScrollStateChangedListener(OnScrollStateChangedListener mScrollStateChangedListener) {
        this.mScrollStateChangedListener = mScrollStateChangedListener;
    }

    /**
     * Changes only the tab code, with no reload and no radio repaint. Called before view creation,
     * it also decides which tag and filter map initSearchBar uses.
     */
    public void setStatus(int status) {
        mStatus = status;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, null);
        // The logout handler is registered each time a view is created and removed only in
        // onDestroy.
        MainContext.sController.addEventHandler(mClearSearchHistoryHandler);
        mActionBar = view.findViewById(R.id.main_actionbar);
        mLeft = (ImageView) view.findViewById(R.id.actionbar_left);
        mMiddle = (TextView) view.findViewById(R.id.actionbar_middle);
        mRight = (ImageView) view.findViewById(R.id.actionbar_right);

        mLeftLayout = (RelativeLayout) view.findViewById(R.id.left_layout);
        mLeftView = (TextView) view.findViewById(R.id.left_view);
        mLeftNum = (TextView) view.findViewById(R.id.left_num);
        mRightLayout = (RelativeLayout) view.findViewById(R.id.right_layout);
        mRightView = (TextView) view.findViewById(R.id.right_view);
        mRightNum = (TextView) view.findViewById(R.id.right_num);
        mLeftContainer = view.findViewById(R.id.ab_left_container);
        mRightContainer = view.findViewById(R.id.ab_right_container);
        mFilterDiscovery = view.findViewById(R.id.filter_discovery);
        mFilterCircle = view.findViewById(R.id.filter_circle);
        mFilterContainer = view.findViewById(R.id.main_filter_container);
        mFilterCityText = (TextView) view.findViewById(R.id.filter_city_text);

        searchEdittext = (EditText) view.findViewById(R.id.search_edittext);
        searchTag = (TextView) view.findViewById(R.id.search_tag);
        // The search bar's back button finishes the whole activity, not just this fragment.
        view.findViewById(R.id.ab_search_left_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();

            }
        });
        // initSearchBar depends on mStatus and on searchEdittext and searchTag, which were all
        // found just above.
        if (isShowSearchBar) {
            view.findViewById(R.id.search_actionbar).setVisibility(View.VISIBLE);
            initSearchBar();
        } else {
            view.findViewById(R.id.search_actionbar).setVisibility(View.GONE);
        }

        // Binds the four filter labels and the five filter click handlers through
        // MainFragment$$ViewInjector. It must run before the labels are written in
        // initDefaultFilter's callers and before the popups are used.
        ButterKnife.inject(this, view);
        initActionBar();
        initRadioView();
        mList = (PullToRefreshListView) view.findViewById(R.id.main_list);
        mDiscoveryAdapter = new DiscoveryAdapter(getActivity());
        mCircleAdapter = new CircleAdapter(getActivity());
        // Header row added to the list. Its icon spins while it is laid out, and it stands in for
        // the library's hidden pull indicator.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_header, null);
        mRefreshImage = (ImageView) v.findViewById(R.id.loading_refresh_icon);
        // This listener is not removed, so every layout pass of the header's tree starts a fresh
        // rotation on the icon.
        mRefreshImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // One full turn around the icon's centre every 600 ms at constant speed. 99999
                // repeats at 0.6 s each is about 60,000 s, close to 16.7 hours.
                RotateAnimation animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.50f, Animation.RELATIVE_TO_SELF, 0.50f);
                animation.setRepeatCount(99999);
                animation.setDuration(600);  //设置动画持续时间
                animation.setInterpolator(new LinearInterpolator());
                mRefreshImage.startAnimation(animation);
            }
        });
        mList.getRefreshableView().addHeaderView(v);
        // SDK_INT > 15 means API 16 or later gets the card animation wrapper.
        // mDiscoveryListAdapter records which adapter was used so initData can restore the same
        // one when switching back from the circle tab.
        if (Build.VERSION.SDK_INT > 15) {
            CardsAnimationAdapter mCardsAnimationAdapter = new CardsAnimationAdapter(mDiscoveryAdapter);
            mCardsAnimationAdapter.setListView(mList.getRefreshableView());
            mList.setAdapter(mCardsAnimationAdapter);
            mDiscoveryListAdapter = mCardsAnimationAdapter;
        } else {
            mList.setAdapter(mDiscoveryAdapter);
            mDiscoveryListAdapter = mDiscoveryAdapter;
        }
        // Empty labels and a blank drawable hide the library's own pull text and icon, which
        // leaves the header's spinner as the only indicator.
        mList.getLoadingLayoutProxy().setPullLabel("");
        mList.getLoadingLayoutProxy().setLastUpdatedLabel("");
        mList.getLoadingLayoutProxy().setRefreshingLabel("");
        mList.getLoadingLayoutProxy().setReleaseLabel("");
        mList.getLoadingLayoutProxy().setLoadingDrawable(new BitmapDrawable());
        mList.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the first visible position is past 1, the action bar uses the alpha theme
                // colour, and it returns to the solid colour near the top.
                if (mList.getRefreshableView().getFirstVisiblePosition() > 1) {
                    mActionBar.setBackgroundColor(getResources().getColor(R.color.theme_color_alpha));
                } else {
                    mActionBar.setBackgroundColor(getResources().getColor(R.color.theme_color));
                }
                // The filter bar is shown only near the top of the list. Further down it slides
                // away, and showFilterBar and dismissFilterBar ignore repeated calls in the same
                // state.
                if (mList.getRefreshableView().getFirstVisiblePosition() > 1 || mList.getChildAt(0).getTop() > 0) {
                    dismissFilterBar();
                } else {
                    showFilterBar();
                }
            }
        });

        // Tapping an item row does nothing at this level.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });
        mList.setScrollingWhileRefreshingEnabled(true);
        mList.setShowIndicator(false);
        mList.setShowViewWhileRefreshing(true);
        // BOTH lets a pull-down reload page one and a pull-up load the next page, and both go to
        // the listener below. Scrolling stays possible while a refresh runs.
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads from offset 0. Pull-up appends at the current size, and loads
                // the first page until it has arrived.
                initData(0, mStatus);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (mData != null) {
                    initData(mData.size());
                } else {
                    initData(0);
                }
            }
        });
        // The pull-to-refresh library (2.1.1) calls no listener on setRefreshing(); every
        // mList.setRefreshing() here means a reload from offset 0, as a pull down does.
        mList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                    PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // MANUAL_REFRESHING is the state that setRefreshing() produces, so every
                // programmatic refresh goes through here to initData.
                if (state == PullToRefreshBase.State.MANUAL_REFRESHING) {
                    initData(0, mStatus);
                }
            }
        });

        // Infers scroll direction by comparing the first visible position and the top offset of
        // the first child between touch events. For example, at position 5 with top -30, a move to
        // position 5 with top -10 gives +20, which counts as scrolling toward the top and shows
        // the bar. A move to position 6 counts as scrolling down and hides it.
        mOnTouchListener = new View.OnTouchListener() {
            private float mFirstY = 0;
            // Starts at 1, the first visible position at which the action bar is never hidden.
            private int position = 1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no rows there is nothing to compare, so the event passes straight through.
                if (mList == null
                        || mList.getRefreshableView().getChildCount() == 0) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        position = mList.getRefreshableView()
                                .getFirstVisiblePosition();
                        mFirstY = mList.getRefreshableView().getChildAt(0)
                                .getTop();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mList.getRefreshableView().getChildCount() == 0)
                            break;

                        // Scrolling towards the top shows the action bar, scrolling down hides it
                        if ((mList.getRefreshableView()
                                .getFirstVisiblePosition() == 1 || mList
                                .getRefreshableView().getFirstVisiblePosition() < position || (mList
                                .getRefreshableView().getFirstVisiblePosition() == position && (mList.getRefreshableView().getChildAt(0).getTop() - mFirstY > 0)))
                                && !isActionBarShow) {

                            if (mScrollStateChangedListener != null)
                                mScrollStateChangedListener.isActionBarShown(true);
                            Animation in = AnimationUtils.loadAnimation(
                                    getActivity(), R.anim.push_down_in);
                            in.setFillAfter(true);
                            mActionBar.startAnimation(in);
                            isActionBarShow = true;

                        } else if (((mList.getRefreshableView()
                                .getFirstVisiblePosition() > position) || (mList
                                .getRefreshableView().getFirstVisiblePosition() == position && (mList
                                .getRefreshableView().getChildAt(0).getTop() - mFirstY < 0)))
                                && isActionBarShow) {
                            // Position 1 counts as the top of the list, so the bar never hides
                            // there. This matches the show branch, which treats position 1 as a
                            // reason to show.
                            if (mList.getRefreshableView()
                                    .getFirstVisiblePosition() != 1) {

                                if (mScrollStateChangedListener != null)
                                    mScrollStateChangedListener
                                            .isActionBarShown(false);
                                Animation out = AnimationUtils.loadAnimation(
                                        getActivity(), R.anim.push_up_out);
                                out.setFillAfter(true);
                                mActionBar.startAnimation(out);
                                isActionBarShow = false;
                            }
                        }
                        // The reference point moves after every move event, so direction is judged
                        // step by step rather than from where the finger went down.
                        if (mList.getRefreshableView().getChildCount() > 0) {
                            mFirstY = mList.getRefreshableView().getChildAt(0)
                                    .getTop(); // 可见的第一项距屏幕顶端的距离
                            position = mList.getRefreshableView()
                                    .getFirstVisiblePosition();
                        }
                        break;
                }
                // Always returns false so the list still gets the event and scrolls normally.
                return false;
            }
        };

        mList.getRefreshableView().setOnTouchListener(mOnTouchListener);

        // First load: one second after the view is built, setRefreshing reaches the pull event
        // listener and so initData(0, mStatus).
        mList.postDelayed(new Runnable() {

            @Override
            public void run() {
                mList.setRefreshing();
            }

        }, 1000);
        // While the bar is shown it consumes every touch, so touches do not fall through to the
        // list beneath it. While it is hidden it returns false and lets touches pass.
        mActionBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isActionBarShow;
            }
        });
        // Discovery starts from the application's current city id and name. The empty-string
        // concatenation turns the int id into the map's string value.
        mDiscoveryfilter.put("location", "" + XCircleApplication.mLocationIdCity);
        mFilterCityText.setText(XCircleApplication.mLocationCityStr);
        initDefaultFilter();
        return view;
    }

    /**
     * Sets the discovery category to the followed category ids joined by commas. For example, ids
     * 3, 7 and 12 become "3,7", then "3,7,12," before the trailing comma is cut, giving "3,7,12".
     * With nothing followed, the key is removed so all categories are queried.
     */
    private void initDefaultFilter() {
        List<Category> list = XCircleApplication.getPrivateCategory();
        if (list != null && list.size() > 0) {
            String result = "";
            for (Category c : list) {
                result += c.categoryId + ",";
            }
            result = result.substring(0, result.length() - 1);
            mDiscoveryfilter.put("category", result);
        } else {
            mDiscoveryfilter.remove("category");
        }
    }

    private EmptyView mEmptyView;
    private View.OnTouchListener mOnTouchListener;

    /**
     * Uses the tab current at call time for the request.
     */
    private void initData(int offset) {
        initData(offset, mStatus);
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter when headers exist, so the wrapper is
     * removed before comparing with the tab adapters.
     */
    private ListAdapter getShownAdapter() {
        ListAdapter a = mList.getRefreshableView().getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        return a;
    }

    private void initData(final int offset, final int status) {
        // The empty view text is set only once some data has arrived. It depends on whether the
        // discovery map holds more than two entries: more gives the message asking to try other
        // conditions, two or fewer gives the plain no-data message.
        if (mData != null) {
            if (mDiscoveryfilter.size() > 2) {

                mEmptyView.setText("没有找到相关物品，换个条件试试");
            } else {
                mEmptyView.setText("暂无数据");
            }
        }
        // The discovery filter size is captured when the request starts. If it has changed by the
        // time the reply arrives, the reply is dropped as stale. getItemList puts "offset" and
        // "limit" into the filter it is given, so on the discovery tab they are counted in before
        // they are there.
        int n = mDiscoveryfilter.size();
        if (mStatus == STATUS_DISCOVERY && !mDiscoveryfilter.containsKey("offset")) {
            n += 2;
        }
        final int filterSize = n;
        // The filter map is chosen once, when the request starts.
        HashMap<String, String> filter = mStatus == STATUS_DISCOVERY ? mDiscoveryfilter : mCirclefilter;
        APIConnectionManager.getItemList(
                filter,
                offset,
                LIMIT,
                new APIConnectionManager.ConnectionHandler() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish(APIConnectionManager.ConnectionResult result,
                                         Object responseObj) {
                        mHandler.sendEmptyMessage(0);
                        // For example, a request starts with 5 entries and the user then picks a
                        // category where none was set, so the map grows to 6. Since 5 != 6, the
                        // reply is dropped. Changing the value of a key that already exists keeps
                        // the size, so such a reply is still used.
                        if (filterSize != mDiscoveryfilter.size()) {//若筛选条件改变，忽略此数据
                            return;
                        }
                        if (APIConnectionManager.ConnectionResult.OK == result) {
                            // A reply for offset 0 replaces mData with the new list on every path
                            // below.
                            if (offset == 0) {
                                if (mData == null || mData.size() == 0) {
                                    // The reply object is cast without a check to ArrayList<Item>.
                                    // This is reached only when the result is OK.
                                    mData = (ArrayList<Item>) responseObj;
                                } else {
                                    ArrayList<Item> newData = (ArrayList<Item>) responseObj;
                                    if (offset != 0) {
                                        mData.addAll(newData);
                                    } else {
                                        mData = (ArrayList<Item>) responseObj;
                                    }
                                }
                            } else {
                                // appended to a copy: the adapter's list changes only on the UI thread (setDataList)
                                mData = new ArrayList<Item>(mData);
                                mData.addAll((ArrayList<Item>) responseObj);
                            }

                            // A detached fragment has no activity, so the reply stops here,
                            // although mData has already been updated.
                            if (getActivity() == null) {
                                return;
                            }
                            // The list is updated on the UI thread. mStatus is read when the
                            // Runnable runs, so the data goes to the adapter of whichever tab is
                            // current at that moment.
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The empty view is set again on every reply, so it appears
                                    // only after the first answer rather than while the list is
                                    // still loading.
                                    mList.getRefreshableView().setEmptyView(mEmptyView);
                                    if (mStatus == STATUS_DISCOVERY) {

                                        mDiscoveryAdapter.setDataList(mData);
                                        // setAdapter runs only when the shown adapter differs, so
                                        // staying on the same tab does not reset the list
                                        // position.
                                        if (getShownAdapter() != mDiscoveryListAdapter) {
                                            mList.setAdapter(mDiscoveryListAdapter);
                                        }
                                    } else {
                                        // The circle tab shows its banner while the application
                                        // knows of no circles for the user, and hides it
                                        // otherwise.
                                        if (XCircleApplication.mCircles == null || XCircleApplication.mCircles.size() == 0) {
                                            mCircleAdapter.showBanner();
                                        } else {
                                            mCircleAdapter.hideBanner();
                                        }
                                        mCircleAdapter.setDataList(mData);
                                        if (getShownAdapter() != mCircleAdapter) {
                                            mList.setAdapter(mCircleAdapter);
                                        }
                                    }
                                }
                            });
                        } else {
                            // On failure the current mData is rebound unchanged, even when it is
                            // null, so the empty view and the right adapter still appear.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    mList.getRefreshableView().setEmptyView(mEmptyView);
                                    if (mStatus == STATUS_DISCOVERY) {
                                        mDiscoveryAdapter.setDataList(mData);
                                        if (getShownAdapter() != mDiscoveryListAdapter) {
                                            mList.setAdapter(mDiscoveryListAdapter);
                                        }
                                    } else {
                                        mCircleAdapter.setDataList(mData);
                                        if (getShownAdapter() != mCircleAdapter) {
                                            mList.setAdapter(mCircleAdapter);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
    }


    /**
     * Public entry that reloads page one through the pull event. It swallows exceptions, such as
     * the NullPointerException raised when it is called before onCreateView has set mList.
     */
    public void refreshData() {
        try {

            mList.setRefreshing();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the click listener once and then reuses it. The search icon switches to the alternate
     * drawable when the current tab's map holds a keyword.
     */
    public void initActionBar() {
        if (mOnActionBarItemClickListener == null) {
            mOnActionBarItemClickListener = new ActionBar.OnActionBarItemClickListener() {

                @Override
                public void onRightClick() {
                    // Clicks are ignored while the action bar is slid away.
                    if (isActionBarShow) {
                        Intent intent;
                        // A userId above 0 means a logged-in user, who goes to their account page.
                        // Anyone else goes to the no-account screen.
                        if (XCircleApplication.mCurrentUser.userId > 0) {
                            intent = new Intent(getActivity(),
                                    AccountActivity.class);
                            intent.putExtra("PROFILE_ID",
                                    XCircleApplication.mCurrentUser.userId);
                        } else {
                            intent = new Intent(getActivity(),
                                    NoAccountActivity.class);
                        }
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_right_out);
                    }
                }

                @Override
                public void onLeftClick() {
                    if (isActionBarShow) {
                        Intent intent = new Intent(getActivity(), SearchActivity.class);
                        intent.putExtra("KEY_STATUS", mStatus);
                        // The chosen keyword comes back through onActivityResult under
                        // KEY_KEYWORD.
                        startActivityForResult(intent, REQUEST_CODE_SEARCH);
                    }

                }
            };
        }
        int res = R.drawable.selector_search;
        if((mStatus == STATUS_CIRCLE)&&mCirclefilter.get("keyword")!=null) {
            res = R.drawable.selector_search2;
        } else if((mStatus == STATUS_DISCOVERY)&&mDiscoveryfilter.get("keyword")!=null) {
            res = R.drawable.selector_search2;
        }

        initActionBar(getActivity(), "", res, "", R.drawable.selector_profile,
                mOnActionBarItemClickListener);
    }

    public void animationIn() {
        if (!isActionBarShow) {
            Animation in = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.push_down_in);
            in.setFillAfter(true);
            mActionBar.startAnimation(in);
            isActionBarShow = true;
        }
    }

    /**
     * Sets the icons only when the resource id is positive, and wires both containers. Each click
     * disables its container for 500 ms, so a double tap within half a second starts one activity.
     * The left and right strings are not read.
     */
    public void initActionBar(final Activity context, final String left,
                              int leftResource, String right, int rightResource,
                              final ActionBar.OnActionBarItemClickListener listener) {
        if (leftResource > 0)
            mLeft.setImageResource(leftResource);
        if (rightResource > 0)
            mRight.setImageResource(rightResource);
        mLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no listener, the left button finishes the activity.
                if (listener == null) {
                    context.finish();
                } else {
                    listener.onLeftClick();
                    v.setEnabled(false);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setEnabled(true);
                        }
                    }, 500);
                }
            }
        });
        mRightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onRightClick();
                    v.setEnabled(false);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setEnabled(true);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * The left, discovery, radio starts selected. A left tap repaints both radios itself. A right
     * tap repaints only through switchToCircle, so when the circle tab is already selected nothing
     * is redrawn.
     */
    public void initRadioView() {
        mLeftLayout.setBackgroundResource(R.drawable.radio_selected_left);
        mRightLayout.setBackgroundResource(R.drawable.radio_normal_right);
        mLeftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLeftLayout.setBackgroundResource(R.drawable.radio_selected_left);
                mRightLayout.setBackgroundResource(R.drawable.radio_normal_right);
                mLeftView.setTextColor(Color.WHITE);
                mRightView.setTextColor(0xff1c907e);
                selectedLeft();
            }
        });
        mRightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedRight();
            }
        });
    }

    public void selectedLeft() {
        switchStatus(STATUS_DISCOVERY);
    }

    public void selectedRight() {
        switchStatus(STATUS_CIRCLE);
    }

    /**
     * Does nothing when the requested tab is already current, so a repeated tap does not reload.
     */
    private void switchStatus(int status) {
        if (mStatus != status) {
            switch (status) {
                case STATUS_CIRCLE:
                    switchToCircle();
                    break;
                case STATUS_DISCOVERY:
                    switchToDiscovery();
                    break;
            }
        }
    }

    /**
     * Reloads page one directly and swaps the filter bars only while the bar is visible. When it
     * is hidden, showFilterBar picks the right bar the next time it appears.
     */
    private void switchToDiscovery() {
        mStatus = STATUS_DISCOVERY;
        initData(0);
        if(isFilterShow) {
        if (mStatus == STATUS_DISCOVERY) {
            mFilterDiscovery.setVisibility(View.VISIBLE);
            mFilterCircle.setVisibility(View.INVISIBLE);
        } else {
            mFilterDiscovery.setVisibility(View.INVISIBLE);
            mFilterCircle.setVisibility(View.VISIBLE);
        }
        }
    }

    /**
     * Entering the circle tab resets its source to the city through searchCity, which also starts
     * the reload.
     */
    private void switchToCircle() {
        mStatus = STATUS_CIRCLE;
        searchCity();
        updateRightRadioSelected();
    }

    /**
     * Sets mStatus again, shows the circle filter bar if the bar is visible, and paints the right
     * radio as selected.
     */
    private void updateRightRadioSelected() {
        mStatus = STATUS_CIRCLE;
        if(isFilterShow) {
        if (mStatus == STATUS_DISCOVERY) {
            mFilterDiscovery.setVisibility(View.VISIBLE);
            mFilterCircle.setVisibility(View.INVISIBLE);
        } else {
            mFilterDiscovery.setVisibility(View.INVISIBLE);
            mFilterCircle.setVisibility(View.VISIBLE);
        }
        }
        mRightLayout
                .setBackgroundResource(R.drawable.radio_selected_right);
        mLeftLayout.setBackgroundResource(R.drawable.radio_normal_left);
        mLeftView.setTextColor(0xff1c907e);
        mRightView.setTextColor(Color.WHITE);
    }

    /**
     * Guarded by isFilterShow because onScroll calls it on every scroll step, and the animation
     * should start only when the state changes.
     */
    private void showFilterBar() {
        if (!isFilterShow) {
            isFilterShow = true;
            if (mStatus == STATUS_DISCOVERY) {
                mFilterDiscovery.setVisibility(View.VISIBLE);
                mFilterCircle.setVisibility(View.INVISIBLE);
            } else {
                mFilterDiscovery.setVisibility(View.INVISIBLE);
                mFilterCircle.setVisibility(View.VISIBLE);
            }
            Animation in = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.push_down_in);
            in.setFillAfter(true);
            // setFillAfter keeps the container where the animation ends. Only the animation moves
            // it, and its layout position never changes.
            mFilterContainer.startAnimation(in);
        }
    }

    /**
     * Slides the container out and leaves it there through setFillAfter. The flag lets
     * showFilterBar bring it back later.
     */
    private void dismissFilterBar() {
        if (isFilterShow) {
            isFilterShow = false;
            Animation out = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.push_up_out);
            out.setFillAfter(true);
            mFilterContainer.startAnimation(out);
        }
    }

    /**
     * A second tap on the same filter while its popup is recorded as open closes the popup.
     * mTypePop changes through a post, so it is set only after the click that opens the popup has
     * finished.
     */
    @OnClick(R.id.filter_categoty)
    public void showDiscoveryCategoryFilterPopup() {
        if (mTypePop == TypePop.DISCOVERY_CATEGORY && mPopupWindow != null) {
            mPopupWindow.dismiss();
            mTypePop = TypePop.NONE;
            return;
        }
        changeTypePopDelay(TypePop.DISCOVERY_CATEGORY, 0);
        showCategoryFilter(mDiscoveryfilter);
    }

    @OnClick(R.id.filter_circle_categoty)
    public void showCircleCategoryFilterPopup() {
        if (mTypePop == TypePop.CIRCLE_CATEGORY && mPopupWindow != null) {
            mPopupWindow.dismiss();
            mTypePop = TypePop.NONE;
            return;
        }
        changeTypePopDelay(TypePop.CIRCLE_CATEGORY, 0);
        showCategoryFilter(mCirclefilter);
    }

    /**
     * Builds the category list from DBCache and puts a row with id -1 at index 0 that stands for
     * all followed categories. The popup opens in MODE_SINGLE, and its edit button switches it to
     * multiple selection.
     */
    private void showCategoryFilter(HashMap<String, String> filter) {
        List<Category> categories = DBCache.getInstance().getCategories();
        Category q = new Category();
        q.name = "我关注的分类";
        q.categoryId = -1;
        categories.add(0, q);
        // A single id in the map selects the row with that id. A comma list, or no key at all,
        // selects row 0, the followed row. For example, "7" selects the row whose categoryId is 7,
        // and "3,7" selects row 0.
        int categoryId = -1;
        int index = 0;
        String categoryIds = filter.get("category");
        if (categoryIds != null) {
            if (categoryIds.contains(",")) {
                index = 0;
            } else {
                categoryId = Integer.parseInt(categoryIds);
            }
        }
        // A row is checked when its Category is in the followed list, as decided by List.contains
        // and therefore by Category.equals.
        List<Category> list = XCircleApplication.getPrivateCategory();
        List<Boolean> bools = new ArrayList<Boolean>();
        for (int i = 0; i < categories.size(); i++) {
            if (list != null && list.contains(categories.get(i))) {
                bools.add(true);
            } else {
                bools.add(false);
            }
            if (categories.get(i).categoryId == categoryId) {
                index = i;
            }
        }

        showPopup(categories, bools, index, FilterAdapter.MODE_SINGLE);
    }

    @OnClick(R.id.filter_city)
    public void showCityFilterPopup() {
        if (mTypePop == TypePop.DISCOVERY_LOCATION && mPopupWindow != null) {
            mPopupWindow.dismiss();
            mTypePop = TypePop.NONE;
            return;
        }
        // The selected row is the one whose locationId matches the discovery map's location, and
        // the last match wins. It stays 0 when no row matches. Integer.parseInt throws if the
        // stored value is not a number.
        List<Location> locations = DBCache.getInstance().getLocations(0);
        String locationId = mDiscoveryfilter.get("location");
        int index = 0;
        if (locationId != null) {
            int id = Integer.parseInt(locationId);
            for (int i = 0; i < locations.size(); i++) {
                if (id == locations.get(i).locationId) {
                    index = i;
                }
            }
        }

        changeTypePopDelay(TypePop.DISCOVERY_LOCATION, 0);
        showPopup(locations, null, index, FilterAdapter.MODE_SINGLE);
    }

    @OnClick(R.id.filter_method)
    public void showMethodFilterPopup() {
        if (mTypePop == TypePop.CIRCLE_METHOD && mPopupWindow != null) {
            mPopupWindow.dismiss();
            mTypePop = TypePop.NONE;
            return;
        }
        List<String> mehtods = new ArrayList<String>();
        mehtods.add("全部");
        mehtods.add("交易");
        mehtods.add("交换");
        mehtods.add("赠送");
        int index = 0;
        String methodId = mCirclefilter.get("exchangeMethod");
        // Maps the stored exchangeMethod to a row: "1" to 2, "2" to 3, "3" to 1, and no value to
        // 0. bindStringClickListener maps rows back the same way, so the two must change together.
        if (methodId != null) {
            if (methodId.equals("1")) {
                index = 2;
            } else if (methodId.equals("2")) {
                index = 3;
            } else if (methodId.equals("3")) {
                index = 1;
            }
        }

        changeTypePopDelay(TypePop.CIRCLE_METHOD, 0);
        showPopup(mehtods, null, index, FilterAdapter.MODE_SINGLE);
    }

    @OnClick(R.id.filter_source)
    public void showSourceFilterPopup() {
        if (mTypePop == TypePop.CIRCLE_SOURCE && mPopupWindow != null) {
            mPopupWindow.dismiss();
            mTypePop = TypePop.NONE;
            return;
        }
        List<String> mehtods = new ArrayList<String>();
        mehtods.add("同城");
        mehtods.add("附近");
        mehtods.add("我的圈子");
        mehtods.add("我关注的人");

        changeTypePopDelay(TypePop.CIRCLE_SOURCE, 0);
        // The source row is remembered in mSelectedSource, not derived from the filter map.
        showPopup(mehtods, null, mSelectedSource, FilterAdapter.MODE_SINGLE);
    }

    /**
     * Row of the last chosen source. bindStringClickListener sets it after a source change goes
     * through.
     */
    private int mSelectedSource = 0;
    private PopupWindow mPopupWindow;
    private TypePop mTypePop = TypePop.NONE;

    /**
     * Even with d = 0 the update runs after the current message, so mTypePop changes after the tap
     * that opened the popup.
     */
    private void changeTypePopDelay(final TypePop type, long d) {

        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTypePop = type;
            }
        }, d);
    }

    /**
     * Waits 200 ms after a dismiss, then clears mTypePop only if no newer popup is showing. For
     * example, with popup A open, tapping filter B makes showPopup dismiss A and show B. When the
     * delayed check runs, mPopupWindow is B and is showing, so mTypePop stays B.
     */
    private PopupWindow.OnDismissListener mOnPopDismissListenre = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mPopupWindow.isShowing()) {
                        mTypePop = TypePop.NONE;
                    }
                }
            }, 200);
        }
    };

    /**
     * Builds a full-screen popup of filter rows anchored below mFilterDiscovery. When bools is
     * null the new adapter has no checkmark list, so every row hides its checkbox.
     */
    private void showPopup(List datas, List<Boolean> bools,
                           int selectedIndex, int mode) {
        View content = LayoutInflater.from(getActivity()).inflate(
                R.layout.view_filter_popup_content, null);
        ListView list = (ListView) content.findViewById(R.id.pop_list);
        FilterAdapter adapter = new FilterAdapter<>();
        if (bools != null) {
            adapter.setDatas(datas, bools, selectedIndex);
        } else {
            adapter.setDatas(datas, selectedIndex);
        }
        adapter.setMode(mode);
        list.setAdapter(adapter);
        list.setDivider(new ColorDrawable());
        list.setDividerHeight(0);
        // Closes any previous popup first, so at most one is showing and mPopupWindow always
        // refers to the newest.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = new PopupWindow(content,
                ViewUtils.getScreenWidth(),
                ViewUtils.getScreenHeight());
        // A transparent background drawable lets the PopupWindow respond to outside touches and
        // the back key on older platform versions.
        ColorDrawable dw = new ColorDrawable(0);
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(mOnPopDismissListenre);
        mPopupWindow.showAsDropDown(mFilterDiscovery);
        content.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // Taps on the blank part of the content close the popup. Rows have their own click
        // listeners and handle their own taps.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        mPopupWindow.update();
    }

    /**
     * Switches the circle source to nearby: clears the location, method and followings keys, then
     * adds the flag and the application's current coordinates.
     */
    private void searchNewarBy() {
        mCirclefilter.remove("location");
        mCirclefilter.remove("exchangeMethod");
        mCirclefilter.remove("showFollowings");
        mCirclefilter.put("showNearby", "true");
        mCirclefilter.put("longitude", String.valueOf(XCircleApplication.longitude));
        mCirclefilter.put("lattitude", String.valueOf(XCircleApplication.latitude));
        mList.setRefreshing();
    }

    private void searchCity(int location_id) {
        mDiscoveryfilter.put("location", String.valueOf(location_id));
        mList.setRefreshing();
    }

    /**
     * Stores the keyword in the current tab's map. The null check allows a call before the view
     * exists, in which case the keyword waits for the next load.
     */
    public void searchKeyword(String key) {
        if(mStatus ==STATUS_DISCOVERY) {
            mDiscoveryfilter.put("keyword", key);
        } else {
            mCirclefilter.put("keyword", key);
        }
        if (mList != null) {
            mList.setRefreshing();
        }
    }

    /**
     * Switches the circle source to the city and clears nearby, method and followings. A
     * non-positive application city id falls back to the fixed location id 9.
     */
    private void searchCity() {
        mCirclefilter.remove("showNearby");
        mCirclefilter.remove("longitude");
        mCirclefilter.remove("lattitude");
        mCirclefilter.remove("exchangeMethod");
        mCirclefilter.remove("showFollowings");
        if (XCircleApplication.mLocationIdCity > 0) {
            mCirclefilter.put("location", String.valueOf(XCircleApplication.mLocationIdCity));
        } else {
            mCirclefilter.put("location", String.valueOf(9));
        }
        mList.setRefreshing();
    }

    /**
     * A positive id sets exchangeMethod, and any other value removes it so all methods are
     * queried. This also removes location, nearby and followings from the circle map.
     */
    private void searchMethod(int method_id) {
        mCirclefilter.remove("showNearby");
        mCirclefilter.remove("longitude");
        mCirclefilter.remove("lattitude");
        mCirclefilter.remove("location");
        mCirclefilter.remove("showFollowings");
        if (method_id > 0) {
            mCirclefilter.put("exchangeMethod", String.valueOf(method_id));
        } else {
            mCirclefilter.remove("exchangeMethod");
        }

        mList.setRefreshing();
    }

    private void searchSource(int vender_id) {

        mCirclefilter.put("vendorId", String.valueOf(vender_id));

        mList.setRefreshing();
    }

    /**
     * Switches the circle source to followed users after clearing nearby, location and method.
     */
    private void searchMyFollowing() {

        mCirclefilter.remove("showNearby");
        mCirclefilter.remove("longitude");
        mCirclefilter.remove("lattitude");
        mCirclefilter.remove("location");
        mCirclefilter.remove("exchangeMethod");
        mCirclefilter.put("showFollowings", "true");
        mList.setRefreshing();
    }

    /**
     * Popup adapter whose rows may be Category, Location or String items. mSelected holds one
     * checkmark per row, or null for no checkboxes. mSelectedIndex is the highlighted row. mode
     * switches category rows between plain picking and editing the followed set.
     */
    public class FilterAdapter<T> extends BaseAdapter {
        /**
         * 0x7fffffff is Integer.MAX_VALUE. Both modes are only ever compared for equality.
         */
        public static final int MODE_MUTIPLE = 0x7fffffff;
        public static final int MODE_SINGLE = 0x0001;

        private List<T> mDatas;
        private List<Boolean> mSelected;
        private int mSelectedIndex;
        private int mode = MODE_MUTIPLE;

        public void setMode(int mode) {
            this.mode = mode;
        }

        /**
         * Starts a fresh checkmark list with one false entry for each item.
         */
        public void setDatas(List<T> datas) {
            mDatas = datas;
            mSelected = new ArrayList<Boolean>();
            for (int i = 0; i < mDatas.size(); i++) {
                mSelected.add(new Boolean(false));
            }
            notifyDataSetChanged();
        }

        /**
         * Keeps the given list itself, so checkbox changes write into the caller's list.
         */
        public void setDatas(List<T> datas, List<Boolean> selected, int selectedIndex) {
            mDatas = datas;
            mSelected = selected;
            mSelectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        /**
         * Leaves mSelected as it is. On a fresh adapter it is null, so rows show no checkbox.
         */
        public void setDatas(List<T> datas, int selectedIndex) {
            mDatas = datas;
            mSelectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        /**
         * Requires mSelected to be non-null and as long as mDatas. For example, marks [false,
         * true, true] return items 1 and 2.
         */
        public List<T> getSelectedItems() {
            List<T> result = new ArrayList<>();
            for (int i = 0; i < mSelected.size(); i++) {
                if (mSelected.get(i)) {
                    result.add(mDatas.get(i));
                }
            }
            return result;
        }

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycles rows through the view tag. The checkbox listener is cleared before setChecked,
         * so binding a recycled row does not write the previous row's state into mSelected.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.view_filter_item, null);

                holder = new ViewHolder();
                ButterKnife.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ViewHolder viewHolder = holder;
            viewHolder.checkbox.setOnCheckedChangeListener(null);
            if (mSelected != null) {
                // A checked row always shows its checkbox. An unchecked row shows it only in
                // multiple mode, so single mode displays just the followed marks.
                if (mSelected.get(position)) {
                    viewHolder.checkbox.setVisibility(View.VISIBLE);
                    viewHolder.checkbox.setChecked(true);
                } else {
                    viewHolder.checkbox.setChecked(false);
                    if (mode == MODE_MUTIPLE) {
                        viewHolder.checkbox.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.checkbox.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                viewHolder.checkbox.setVisibility(View.INVISIBLE);
            }
            // Binding depends on the item's runtime type, and bindCategory may change the checkbox
            // visibility set above.
            if (mDatas.get(position) instanceof Category) {
                bindCategory(position, viewHolder, (Category) mDatas.get(position));
                bindCategotyClickListener(convertView, viewHolder, position);
            } else if (mDatas.get(position) instanceof Location) {
                bindLocation(viewHolder, (Location) mDatas.get(position));
                bindLocationClickListener(convertView, viewHolder, position);
            } else if (mDatas.get(position) instanceof String) {
                bindString(viewHolder, (String) mDatas.get(position));
                bindStringClickListener(convertView, viewHolder, position);
            }
            // The highlight for the selected row is applied last, after any colour set in
            // bindCategory.
            if (position == mSelectedIndex) {
                viewHolder.setSelected(true);
            } else {
                viewHolder.setSelected(false);
            }
            return convertView;
        }

        private void bindCategory(final int position, ViewHolder viewHolder, Category categoty) {
            // In multiple mode row 0 shows a hint in the theme colour instead of its name.
            if (position == 0 && mode == MODE_MUTIPLE) {
                viewHolder.titile.setText("点亮分类后面的五角星就可以关注啦~");
                viewHolder.titile.setTextColor(getResources().getColor(R.color.theme_color));
            } else {
                viewHolder.titile.setText(categoty.name);
                viewHolder.titile.setTextColor(Color.DKGRAY);
            }

            // Multiple mode, real category with id > 0: the checkbox is live and each toggle is
            // written into mSelected at this position.
            if (mode == MODE_MUTIPLE && categoty.categoryId > 0) {
                viewHolder.checkbox.setVisibility(View.VISIBLE);
                viewHolder.mEdit.setVisibility(View.INVISIBLE);
                viewHolder.mCancel.setVisibility(View.INVISIBLE);
                viewHolder.checkbox.setOnCheckedChangeListener(null);
                viewHolder.checkbox.setEnabled(true);
                viewHolder.checkbox.setClickable(true);
                viewHolder.checkbox.setChecked(mSelected.get(position));
                viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mSelected.set(position, isChecked);
                    }
                });
            } else if (mode == MODE_SINGLE && categoty.categoryId < 0) {
                viewHolder.checkbox.setVisibility(View.INVISIBLE);
                viewHolder.mCancel.setVisibility(View.INVISIBLE);
                viewHolder.mEdit.setVisibility(View.VISIBLE);
                viewHolder.mEdit.setText("修改");
                viewHolder.mEdit.setTextColor(Color.DKGRAY);
                viewHolder.mEdit.setBackgroundResource(R.drawable.search_item_bg);
            } else if (mode == MODE_MUTIPLE && categoty.categoryId < 0) {
                viewHolder.checkbox.setVisibility(View.INVISIBLE);
                viewHolder.mCancel.setVisibility(View.VISIBLE);
                viewHolder.mEdit.setVisibility(View.VISIBLE);
                viewHolder.mEdit.setTextColor(Color.WHITE);
                viewHolder.mEdit.setBackgroundResource(R.drawable.search_item_bg_selected);
                viewHolder.mEdit.setText("完成");
            } else {
                viewHolder.mEdit.setVisibility(View.INVISIBLE);
                viewHolder.mCancel.setVisibility(View.INVISIBLE);
                viewHolder.checkbox.setEnabled(false);
                viewHolder.checkbox.setClickable(false);
            }
        }

        private void bindLocation(final ViewHolder viewHolder, Location location) {
            viewHolder.titile.setText(location.name);
        }

        private void bindString(final ViewHolder viewHolder, String s) {
            viewHolder.titile.setText(s);
        }

        /**
         * Tapping a location row closes the popup, sets the discovery location, reloads and
         * updates the city label.
         */
        private void bindLocationClickListener(final View convertView, final ViewHolder viewHolder, final int position) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    searchCity(((Location) mDatas.get(position)).locationId);
                    mFilterCityText.setText(((Location) mDatas.get(position)).name);
                }
            });
        }

        private void bindStringClickListener(final View convertView, final ViewHolder viewHolder, final int position) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    // Dispatches on the label text, so these cases must match the labels built in
                    // showSourceFilterPopup and showMethodFilterPopup exactly.
                    String result = (String) mDatas.get(position);
                    switch (result) {
                        case "同城":
                            mFilterSourceText.setText("同城");
                            searchCity();
                            mSelectedSource = 0;
                            break;
                        case "附近":
                            mFilterSourceText.setText(result);
                            searchNewarBy();
                            mSelectedSource = 1;
                            break;
                        case "我的圈子":
                            // These two sources need login. When logged out, the dialog opens and
                            // neither the label, the filter nor mSelectedSource changes, although
                            // the popup is already closed.
                            if (showLoginDialog()) {
                                return;
                            }
                            mFilterSourceText.setText(result);
                            searchMyCircle();
                            mSelectedSource = 2;
                            break;
                        case "我关注的人":
                            if (showLoginDialog()) {
                                return;
                            }

                            mFilterSourceText.setText(result);
                            searchMyFollowing();
                            mSelectedSource = 3;
                            break;

                        case "全部":
                            mFilterMethodText.setText("出手方式");
                            // The all row passes -1, which makes searchMethod remove
                            // exchangeMethod, and the label goes back to its placeholder.
                            searchMethod(-1);
                            break;
                        case "交易":
                            mFilterMethodText.setText("交易");
                            // Rows map to method ids as 1 to 3, 2 to 1 and 3 to 2, the reverse of
                            // the mapping in showMethodFilterPopup.
                            searchMethod(3);
                            break;
                        case "交换":
                            mFilterMethodText.setText("交换");
                            searchMethod(1);
                            break;
                        case "赠送":
                            mFilterMethodText.setText("赠送");
                            searchMethod(2);
                            break;
                    }
                }
            });
        }

        private void bindCategotyClickListener(final View convertView, final ViewHolder viewHolder, final int position) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single mode acts only while the popup is showing. Row 0 queries all followed
                    // categories, and any other row queries the tapped category.
                    if (mode == MODE_SINGLE) {
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            if (position == 0) {
                                searchPrivateCategory();
                            } else {
                                searchCategory((Category) mDatas.get(position));
                            }
                            mPopupWindow.dismiss();
                        }
                    } else {
                        // In multiple mode a tap anywhere on the row toggles the checkmark. The
                        // listener is detached first so setChecked does not toggle mSelected a
                        // second time.
                        viewHolder.checkbox.setOnCheckedChangeListener(null);
                        mSelected.set(position, !mSelected.get(position));
                        viewHolder.checkbox.setChecked(mSelected.get(position));
                        viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                mSelected.set(position, isChecked);
                            }
                        });
                    }
                }
            });
            // In multiple mode the done button saves the checked categories as the followed set
            // and syncs them, then returns to single mode. In single mode the edit button enters
            // multiple mode.
            viewHolder.mEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == MODE_MUTIPLE) {
                        // Done with nothing checked does nothing and stays in multiple mode.
                        if (getSelectedItems().size() == 0) return;
                        mode = MODE_SINGLE;
                        if (mDatas.get(0) instanceof Category) {
                            ArrayList<Category> select = (ArrayList<Category>) getSelectedItems();
                            XCircleApplication.savePrivateCategory(select);
                            XCircleApplication.syncPrivateCategory();
                        }
                    } else {
                        mode = MODE_MUTIPLE;
                    }
                    notifyDataSetChanged();
                }
            });
            // Cancel rebuilds the checkmarks from the saved followed list, which discards toggles
            // that were not saved, and returns to single mode.
            viewHolder.mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Category> list = XCircleApplication.getPrivateCategory();
                    List<Boolean> bools = new ArrayList<Boolean>();
                    for (int i = 0; i < mDatas.size(); i++) {
                        if (list != null && list.contains(mDatas.get(i))) {
                            bools.add(true);
                        } else {
                            bools.add(false);
                        }
                    }
                    mode = MODE_SINGLE;

                    mSelected = bools;
                    notifyDataSetChanged();
                }
            });
        }

        class ViewHolder {

            @InjectView(R.id.filter_item_title)
            TextView titile;
            @InjectView(R.id.filter_item_checkbox)
            CheckBox checkbox;
            @InjectView(R.id.filter_item_line)
            View line;
            @InjectView(R.id.filter_item_edit)
            TextView mEdit;
            @InjectView(R.id.filter_item_cancel)
            TextView mCancel;

            /**
             * Selected rows get the accent colour on both underline and title. Other rows get
             * light grey and dark grey.
             */
            void setSelected(boolean selected) {
                if (selected) {
                    line.setBackgroundColor(0xff4ec0b9);
                    titile.setTextColor(0xff4ec0b9);
                } else {
                    line.setBackgroundColor(Color.LTGRAY);
                    titile.setTextColor(Color.DKGRAY);
                }
            }
        }
    }

    /**
     * Uses the cached circles, or fetches up to 999 of the current user's circles from offset 0.
     * The ids are joined into the circles key; for example circles 4 and 9 give "4,9".
     */
    private void searchMyCircle() {//获取我的圈子
        if (XCircleApplication.mCircles == null || XCircleApplication.mCircles.size() == 0) {
            APIConnectionManager.getUserCircle(XCircleApplication.mCurrentUser.userId, 999, 0, new APIConnectionManager.ConnectionHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
                    if (APIConnectionManager.ConnectionResult.OK == result) {
                        XCircleApplication.mCircles = (ArrayList<Circle>) responseObj;
                        if (XCircleApplication.mCircles != null && XCircleApplication.mCircles.size() != 0) {
                            String temp = "";
                            for (Circle c : XCircleApplication.mCircles) {
                                temp += c.circleId + ",";
                            }
                            if (temp.length() > 0) {
                                temp = temp.substring(0, temp.length() - 1);
                            }
                            mCirclefilter.put("circles", temp);
                            mList.setRefreshing();
                            initData(0);
                        } else {
                            // When the user belongs to no circle, only mStatus goes back to
                            // discovery and a toast explains it.
                            mStatus = STATUS_DISCOVERY;
                            ToastUtil.showMessage("您还没有加入任何一个圈子");
                        }

                    }
                }
            });
        } else {
            String temp = "";
            for (Circle c : XCircleApplication.mCircles) {
                temp += c.circleId + ",";
            }
            if (temp.length() > 0) {
                temp = temp.substring(0, temp.length() - 1);
            }
            mCirclefilter.put("circles", temp);
            mList.setRefreshing();
            initData(0);
        }
    }

    /**
     * Queries all followed categories at once on the current tab.
     */
    private void searchPrivateCategory() {
        List<Category> list = XCircleApplication.getPrivateCategory();
        searchCategory(list);
    }

    /**
     * Sets a single category id on the current tab's map and shows its name on that tab's label.
     */
    private void searchCategory(Category categories) {
        if(mStatus == STATUS_DISCOVERY) {
            mDiscoveryfilter.put("category", String.valueOf(categories.categoryId));
            mFilterCategoryTextDiscovery.setText(categories.name);
        } else {
            mCirclefilter.put("category", String.valueOf(categories.categoryId));
            mFilterCategoryText.setText(categories.name);
        }
        mList.setRefreshing();
    }

    /**
     * Joins the ids with commas, for example 2 and 5 give "2,5". An empty or null list removes the
     * key, so all categories are queried, and the label is left unchanged.
     */
    private void searchCategory(List<Category> categories) {
        if (categories != null && categories.size() > 0) {
            String result = "";
            for (Category c : categories) {
                result += c.categoryId + ",";
            }
            result = result.substring(0, result.length() - 1);
            if(mStatus == STATUS_DISCOVERY) {
                mDiscoveryfilter.put("category", result);
                mFilterCategoryTextDiscovery.setText("我关注的分类");
            }  else {
                mCirclefilter.put("category", result);
                mFilterCategoryText.setText("我关注的分类");
            }

        } else {
            if(mStatus == STATUS_DISCOVERY) {
                mDiscoveryfilter.remove("category");
            }  else {
                mCirclefilter.remove("category");
            }
        }
        mList.setRefreshing();
    }

    /**
     * Returns true and shows a dialog when no user is logged in. The confirm button opens
     * LoginActivity, and callers stop when it returns true.
     */
    private boolean showLoginDialog() {
        if (XCircleApplication.mCurrentUser.userId <= 0) {
            ConfirmDialog mDialog = new ConfirmDialog(getActivity(),
                    getString(R.string.confirm_login_title),
                    getString(R.string.confirm_login_content),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(getActivity(),
                                    LoginActivity.class);
                            startActivity(intent);
                        }
                    });
            mDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Shows the tab tag and pre-fills the current keyword. Enter or Search on key-down adds the
     * raw text to the saved history list, skipping duplicates, and then searches the trimmed text.
     */
    private void initSearchBar() {
        if(mStatus == STATUS_DISCOVERY) {
            searchTag.setText("@发现");
        }else {
            searchTag.setText("@圈子");
        }
        HashMap<String,String> filter = mStatus == STATUS_DISCOVERY?mDiscoveryfilter:mCirclefilter;
        String key = filter.get("keyword");
        if(!StrUtil.isEmpty(key)) {
            searchEdittext.setText(key);
        }
        searchEdittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    List<String> mHistory = (List<String>) XCircleApplication.getObject("KEY_HISTORY_LIST");
                    if(!mHistory.contains(searchEdittext.getText().toString())) {
                        mHistory.add(searchEdittext.getText().toString());
                    }
                    XCircleApplication.saveObject("KEY_HISTORY_LIST",mHistory);
                    searchKeyword(searchEdittext.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Any returned Intent sets or clears the keyword of the current tab's map, and an empty or
     * missing keyword clears it. No reload happens here. onResume then rebuilds the action bar
     * icon and loads page one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        HashMap<String,String> filter = mStatus == STATUS_DISCOVERY?mDiscoveryfilter:mCirclefilter;


        if(data!=null) {
            String key = data.getStringExtra("KEY_KEYWORD");
            if(!StrUtil.isEmpty(key)) {
                filter.put("keyword", key);
            } else {
                filter.remove("keyword");
            }
        } else {
            filter.remove("keyword");
        }
    }

    /**
     * On logout the whole discovery map is cleared, including location, category and keyword, and
     * the list reloads. The circle map is left as it is.
     */
    private EventHandler mClearSearchHistoryHandler = new EventHandler(MainContext.MainEvent.LOGOUT, "MainFragment(LOGOUT)") {
        @Override
        public void handle(Object... eventArgs) {
            mDiscoveryfilter.clear();
            refreshData();
        }
    };
}
