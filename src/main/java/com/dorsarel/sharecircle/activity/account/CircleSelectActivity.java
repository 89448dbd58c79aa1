/*
 * Lets the user pick a company, school or neighborhood circle, or create one, and returns it to
 * the caller as a Circle under the "CIRCLE" extra with RESULT_OK. The KEY_TYPE extra sets mState
 * once in onCreate, and every later choice switches on it: the search call, the create-row text,
 * the title, the create type and the analytics page name. Typing a non-empty trimmed keyword runs
 * initData, whose reply fills the adapter through mOriginalData, and a tap on a result row
 * finishes with that row's circle. A new circle is made either through the action bar's right
 * button with the typed text, or through CreateCircleActivity, whose result onActivityResult
 * passes on.
 */
package com.dorsarel.sharecircle.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import com.briralix.analytics.AeAgent;
import com.briralix.fleetadsdk.lib.utils.Logger;
import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.activity.adapter.SelectCircleAdapter;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager.ConnectionHandler;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager.ConnectionResult;
import com.dorsarel.sharecircle.model.Circle;
import com.dorsarel.sharecircle.util.EncodingTool;
import com.dorsarel.sharecircle.view.ActionBar;
import com.dorsarel.sharecircle.view.ActionBar.OnActionBarItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CircleSelectActivity.java
 * @Description: select circle
 */
public class CircleSelectActivity extends XCircleBaseActivity {
    public static final String KEY_TYPE       = "KEY_TYPE";
    /**
     * Request code for CreateCircleActivity; onActivityResult only handles results that carry it.
     */
    public static final int    REQUEST_CREATE_CIRCLE = 0X101;
    /**
     * Circle types, passed in KEY_TYPE and forwarded to CreateCircleActivity. Any other value
     * matches no switch branch, so no search runs and the title and create type stay null.
     */
    public static final int    COMPANY        = 0X11;
    public static final int    SCHOOL         = 0X12;
    public static final int    NEIGHBOR       = 0X13;
    private int                mState         = COMPANY;

    private PullToRefreshListView mListView;
    private SelectCircleAdapter       mMyCircleAdapter;
    /**
     * Last successful search result. Item clicks index into it, so it must hold the same list the
     * adapter shows.
     */
    private List<Circle>              mOriginalData = null;
    /**
     * Counts search requests. Only the reply to the latest one is shown.
     */
    private int                       mRequestSeq = 0;

    private EditText mSearchBar;
    /**
     * Trimmed search text, updated on every edit and read by initData.
     */
    private String   keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_circle);

        try {
            // A missing extra falls back to COMPANY.
            mState = getIntent().getIntExtra(KEY_TYPE, COMPANY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        initView();
    }

    /**
     * Runs the search that matches mState with the current keyword. On success of the latest
     * request it keeps the result and hands it to the adapter on the UI thread. A failed result
     * leaves the old list and adapter as they were.
     */
    private void initData() {
        // Each call claims a new sequence number, and the reply compares it with mRequestSeq. If
        // the user types "ab" then "abc" and the "ab" reply arrives last, that reply is dropped.
        final int seq = ++mRequestSeq;
        // The three searches reply alike.
        ConnectionHandler handler = new ConnectionHandler() {
            @Override
            public void onStart() {
                
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onFinish(ConnectionResult result, Object responseObj) {
                if (ConnectionResult.OK == result) {
                    // On OK the response object is taken as the list of circles, and it replaces
                    // mOriginalData whole rather than being merged into it.
                    final List<Circle> data = (ArrayList<Circle>) responseObj;
                    CircleSelectActivity.this.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            // Checked on the UI thread, where initData also increments
                            // mRequestSeq, so the comparison sees the latest request.
                            if (seq == mRequestSeq) {
                                mOriginalData = data;
                                mMyCircleAdapter.setDataList(mOriginalData);
                            }
                        }
                    });
                }
            }
            
        };
        
        switch (mState) {
        case COMPANY:
            APIConnectionManager.getCompanyList(keyword, handler);
            
            break;
        case SCHOOL:
            APIConnectionManager.getCollegeList(keyword, 0, 200, handler);
            break;
        case NEIGHBOR:
            APIConnectionManager.getNeighborsList(keyword, handler);
            break;
        default:
            break;
        }
        
    }

    private void initView() {
        initActionBar();

        mListView = (PullToRefreshListView) findViewById(R.id.myCircle_listView);
        mListView.setShowViewWhileRefreshing(true);
        mListView.setScrollingWhileRefreshingEnabled(false);
       
        // With the mode DISABLED the list does not react to pull gestures, so searches come from
        // the text watcher.
        mListView.setMode(Mode.DISABLED);
        
        mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

        });
        // Any change of scroll state hides the soft keyboard after a 100 ms delay, so the keyboard
        // no longer covers the results once the list is scrolled.
        mListView.getRefreshableView().setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) mSearchBar.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);
                    }
                }, 100);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mMyCircleAdapter = new SelectCircleAdapter(this);
        
        // The create row's text names the circle type being chosen.
        switch (mState) {
        case COMPANY:
            mMyCircleAdapter.setFirstText("或者创建公司");
            break;
        case SCHOOL:
            mMyCircleAdapter.setFirstText("或者创建学校");
            break;
        case NEIGHBOR:
            mMyCircleAdapter.setFirstText("或者创建小区");
            break;
        default:
            break;
        }
        
        mListView.setAdapter(mMyCircleAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are offset by two. Position 1 is the create row, which opens
                // CreateCircleActivity with the same type, and position 2 maps to element 0 of
                // mOriginalData, so a tap at position 5 returns element 3.
                if (position == 1) {
                    Intent intent = new Intent(CircleSelectActivity.this, CreateCircleActivity.class);
                    intent.putExtra(KEY_TYPE, mState);
                    // The created circle comes back under REQUEST_CREATE_CIRCLE and is handed on
                    // in onActivityResult like a picked one.
                    startActivityForResult(intent, REQUEST_CREATE_CIRCLE);
                } else {
                    // The picked circle goes back under "CIRCLE" and this screen closes.
                    Intent intent = new Intent();
                    intent.putExtra("CIRCLE", mOriginalData.get(position - 2));
                    setResult(RESULT_OK, intent);
                    CircleSelectActivity.this.finish();
                }
            }
        });

        mSearchBar = (EditText) findViewById(R.id.search_filter_keyword);
        mSearchBar.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Emoji are stripped and the cursor is moved to the end. setText fires this
                // watcher again, so the nested pass reads the cleaned text and may start its own
                // search; the outer pass then starts a later one, and the sequence counter keeps
                // only the later reply.
                if (EncodingTool.containsEmoji(mSearchBar.getText().toString())) {
                    mSearchBar.setText(EncodingTool.filterEmoji(mSearchBar.getText().toString()));
                    mSearchBar.setSelection(mSearchBar.getText().toString().length());
                }
                keyword = mSearchBar.getText().toString().trim();
                // An empty or all-blank keyword starts no search and leaves the last results on
                // screen.
                if (keyword.length() > 0) {
                    initData();
                }
            }
        });
    }
    
    private void initActionBar() {
        ActionBar mActionBar = (ActionBar) findViewById(R.id.actionbar);
        // Action bar title; stays null for an unknown mState.
        String typeStr = null;
        switch (mState) {
        case COMPANY:
            typeStr = "公司";
            break;
        case SCHOOL:
            typeStr = "学校";
            break;
        case NEIGHBOR:
            typeStr = "小区";
            break;
        default:
            break;
        }
        mActionBar.initActionBar(this, "", R.drawable.selector_back, typeStr, -1, "",
                -1, new OnActionBarItemClickListener() {
                    @Override
                    public void onRightClick() {
                        // Type name sent to createCircle, chosen from mState in the same way as
                        // the title.
                        String type = null;
                        switch (mState) {
                        case COMPANY:
                            type = "company";
                            break;
                        case SCHOOL:
                            type = "college";
                            break;
                        case NEIGHBOR:
                            type = "neighbor";
                            break;
                        default:
                            break;
                        }
                        // Text with emoji is refused with a toast, and no request is made.
                        if (EncodingTool.isContainsEmoji(mSearchBar.getText().toString().trim())) {
                            ToastUtil.showMessage("请勿输入非法字符");
                        } else {
                            APIConnectionManager.createCircle(mSearchBar.getText().toString().trim(), type, new ConnectionHandler() {

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onFinish(ConnectionResult result, Object responseObj) {
                                    if (ConnectionResult.OK == result) {
                                        // On OK the response is the new circle's id. The name is
                                        // read from the search bar again when the reply arrives,
                                        // not taken from the text that was sent.
                                        int circleId = (Integer)responseObj;
                                        Circle c = new Circle();
                                        c.circleId = circleId;
                                        c.name = mSearchBar.getText().toString().trim();
                                        Intent intent = new Intent();
                                        intent.putExtra("CIRCLE", c);
                                        setResult(RESULT_OK, intent);
                                        CircleSelectActivity.this.finish();
                                    }
                                }
                            });
                        }

                    }

                    @Override
                    public void onLeftClick() {
                        // The left button closes the screen without setting a result.
                        finish();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking begins here and ends in onPause under the same name, so begin and end
        // calls pair up for each circle type.
        switch (mState) {
        case COMPANY:
            Logger.error("AE START", "EditCompany");
            AeAgent.trackPageBegin(this, "EditCompany");
            break;
        case SCHOOL:
            Logger.error("AE START", "EditSchool");
            AeAgent.trackPageBegin(this, "EditSchool");
            break;
        case NEIGHBOR:
            Logger.error("AE START", "EditNeighbor");
            AeAgent.trackPageBegin(this, "EditNeighbor");
            break;
        default:
            break;
        }
        
    }

    @Override
    protected void onPause() {
        super.onPause();
        switch (mState) {
        case COMPANY:
            Logger.error("AE END", "EditCompany");
            AeAgent.trackPageEnd(this, "EditCompany");
            break;
        case SCHOOL:
            Logger.error("AE END", "EditSchool");
            AeAgent.trackPageEnd(this, "EditSchool");
            break;
        case NEIGHBOR:
            Logger.error("AE END", "EditNeighbor");
            AeAgent.trackPageEnd(this, "EditNeighbor");
            break;
        default:
            break;
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful create that returned data is passed on. A cancelled create leaves this
        // screen open for another choice.
        if (requestCode == REQUEST_CREATE_CIRCLE && resultCode == RESULT_OK && data != null) {
            Circle c = new Circle();
            // The id defaults to 0 if CreateCircleActivity sent none, and the circle is returned
            // under "CIRCLE" the same way as a picked row.
            c.circleId = data.getIntExtra(CreateCircleActivity.KEY_ID, 0);
            c.name = data.getStringExtra(CreateCircleActivity.KEY_NAME);
            setResult(RESULT_OK, new Intent().putExtra("CIRCLE", c));
            finish();
        }
    }
}
