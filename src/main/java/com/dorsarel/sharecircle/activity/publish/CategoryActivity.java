/*
 * Category picker that chains into BrandActivity. A click writes the category to the shared draft,
 * clears the brand and starts BrandActivity for a result. A RESULT_OK coming back from it finishes
 * this screen as well, so both steps close together. mCategoryList must be the same list the
 * adapter shows, since clicks index it directly. Categories come from DBCache; when the cache is
 * empty they are fetched, written to the cache and then shown.
 */
package com.dorsarel.sharecircle.activity.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.activity.adapter.CategoryAdapter;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.model.Category;
import com.dorsarel.sharecircle.view.ActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * First step of choosing the draft's category and brand: lists the cached categories (fetched when the
 * cache is empty). The chosen category goes to the draft, its brand is then chosen in BrandActivity, and
 * when that is done this screen closes too.
 */
public class CategoryActivity extends XCircleBaseActivity {
    /**
     * Request code for the brand step; only this code together with RESULT_OK closes the screen.
     */
    private static final int REQUEST_BRAND = 0x201;

    private PullToRefreshListView mListView;

    private CategoryAdapter mAdapter;

    /**
     * The list given to the adapter, replaced as a whole when a server result arrives.
     */
    private List<Category> mCategoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initViews();
        initData();
    }

    private void initViews() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.initActionBar(this, "", R.drawable.selector_back, "选择分类", -1, "", -1, new ActionBar.OnActionBarItemClickListener() {

            @Override
            public void onRightClick() {
            }

            @Override
            public void onLeftClick() {
                CategoryActivity.this.finish();
            }
        });
        mListView = (PullToRefreshListView) findViewById(R.id.myCircle_listView);
        mListView.setShowViewWhileRefreshing(true);
        mListView.setScrollingWhileRefreshingEnabled(false);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new CategoryAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // positions are offset by one for the pull-to-refresh header
                Category category = mCategoryList.get(position - 1);
                PublishData.getInstantce().item.categoryId = category.categoryId;
                PublishData.getInstantce().item.categoryName = category.name;
                // a brand of another category no longer fits
                PublishData.getInstantce().item.brandId = 0;
                PublishData.getInstantce().item.brandName = "";
                Intent intent = new Intent(CategoryActivity.this, BrandActivity.class);
                // The id is passed explicitly, though BrandActivity would also fall back to the
                // draft's categoryId written just above.
                intent.putExtra(BrandActivity.KEY_CATEGORY_ID, category.categoryId);
                // This screen stays open beneath. Backing out of BrandActivity without a choice
                // returns here with the category already stored in the draft and the brand
                // cleared.
                startActivityForResult(intent, REQUEST_BRAND);
            }
        });
    }

    private void initData() {
        // Until a fetch returns, an empty cache leaves the adapter showing an empty list.
        mCategoryList = DBCache.getInstance().getCategories();
        mAdapter.setDataList(mCategoryList);
        if (mCategoryList.size() > 0) {
            return;
        }
        APIConnectionManager.getCategoryList(new APIConnectionManager.ConnectionHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(APIConnectionManager.ConnectionResult result, final Object responseObj) {
                if (APIConnectionManager.ConnectionResult.OK == result) {
                    // The table is cleared before the sync, so categories the server no longer
                    // sends do not remain. This database work runs in the callback, before the UI
                    // update is posted.
                    DBCache.getInstance().removeAll(Category.class);
                    DBCache.getInstance().syncObjects((List<Category>) responseObj);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The response object itself becomes the click-indexed list, so it
                            // matches what the adapter shows.
                            mCategoryList = (List<Category>) responseObj;
                            mAdapter.setDataList(mCategoryList);
                        }
                    });
                } else {
                    // A failure only shows a toast; the empty list stays and no retry is made.
                    ToastUtil.showMessage("获取数据异常");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as backing out of the brand step, keeps the category list open
        // for another pick.
        if (requestCode == REQUEST_BRAND && resultCode == RESULT_OK) {
            finish();
        }
    }
}
