/*
 * Brand picker for the publish draft. onCreate reads the category id, which defaults to the
 * draft's own category, builds the list and the search field, and then loads the brands. The full
 * list lives in mBrandList and the filtered one in mShownList. showBrands rebuilds mShownList from
 * the search text and hands it to the adapter, and the click handler indexes mShownList, so the
 * two must stay in step. Cached brands win; only an empty cache leads to a server fetch, whose
 * result is handled on the UI thread.
 */
package com.dorsarel.sharecircle.activity.publish;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.activity.adapter.BrandAdapter;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.model.Brand;
import com.dorsarel.sharecircle.view.ActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Second step of choosing the draft's category and brand: lists the brands of the category given by
 * KEY_CATEGORY_ID, from the cache or else from the server, narrowed by the search field. The chosen brand
 * goes to the draft and the screen returns RESULT_OK. A category the server has no brands for is taken
 * without one.
 */
public class BrandActivity extends XCircleBaseActivity {
    /**
     * Intent extra carrying the category id; when it is absent, the draft item's categoryId is
     * used.
     */
    public static final String KEY_CATEGORY_ID = "KEY_CATEGORY_ID";

    private PullToRefreshListView mListView;

    private BrandAdapter mAdapter;

    /**
     * Every brand of the category, from DBCache or from the server response; filtering never
     * changes it.
     */
    private List<Brand> mBrandList = new ArrayList<Brand>();

    /**
     * The filtered subset last given to the adapter; click positions map into this list, not into
     * mBrandList.
     */
    private List<Brand> mShownList = new ArrayList<Brand>();

    private EditText mSearch;

    private int mCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);
        mCategoryId = getIntent().getIntExtra(KEY_CATEGORY_ID, PublishData.getInstantce().item.categoryId);
        // initViews must run first, because initData calls showBrands, which reads mSearch and
        // mAdapter.
        initViews();
        initData();
    }

    private void initViews() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.initActionBar(this, "", R.drawable.selector_back, "选择品牌", -1, "", -1, new ActionBar.OnActionBarItemClickListener() {

            @Override
            public void onRightClick() {
            }

            @Override
            public void onLeftClick() {
                BrandActivity.this.finish();
            }
        });
        mListView = (PullToRefreshListView) findViewById(R.id.myCircle_listView);
        mListView.setShowViewWhileRefreshing(true);
        mListView.setScrollingWhileRefreshingEnabled(false);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new BrandAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // positions are offset by one for the pull-to-refresh header
                Brand brand = mShownList.get(position - 1);
                // Writes straight into the shared draft singleton; the caller learns of the choice
                // through RESULT_OK, not through result data.
                PublishData.getInstantce().item.brandId = brand.brandId;
                PublishData.getInstantce().item.brandName = brand.name;
                setResult(RESULT_OK);
                finish();
            }
        });
        mSearch = (EditText) findViewById(R.id.brand_search);
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refilters on every edit, so the list follows the search text keystroke by
                // keystroke.
                showBrands();
            }
        });
    }

    private void initData() {
        mBrandList = DBCache.getInstance().getBrandList(mCategoryId);
        showBrands();
        // A non-empty cache ends loading here, with no server call.
        if (mBrandList.size() > 0) {
            return;
        }
        APIConnectionManager.getBrandList(mCategoryId, "", new APIConnectionManager.ConnectionHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(final APIConnectionManager.ConnectionResult result, final Object responseObj) {
                // The callback may arrive off the UI thread, so changes to the list and the
                // adapter are posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a failed request the screen keeps its list and no message is shown.
                        if (APIConnectionManager.ConnectionResult.OK != result) {
                            return;
                        }
                        mBrandList = (List<Brand>) responseObj;
                        // With no brands for this category, RESULT_OK closes this screen and the
                        // category screen behind it. The draft's brand fields stay as they were;
                        // CategoryActivity has already cleared them when it started this screen.
                        if (mBrandList.size() == 0) {
                            setResult(RESULT_OK);
                            finish();
                            return;
                        }
                        showBrands();
                    }
                });
            }
        });
    }

    /** Shows the brands whose name holds the search text. */
    private void showBrands() {
        // Trimmed, case-sensitive substring match: key "ab" keeps "Xabc" but not "AB". An empty
        // key keeps every brand, and a brand with a null name is shown only then.
        String key = mSearch.getText().toString().trim();
        // A fresh list rather than clearing the one the adapter was given last time.
        mShownList = new ArrayList<Brand>();
        for (Brand brand : mBrandList) {
            if (key.length() == 0 || (brand.name != null && brand.name.contains(key))) {
                mShownList.add(brand);
            }
        }
        mAdapter.setDataList(mShownList);
    }
}
