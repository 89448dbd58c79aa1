/*
 * Shows a three-page welcome pager whose last page lets the user pick categories before entering
 * MainActivity, or simply closes when opened with KEY_FROM_SETTING. onCreate wires the pager, its
 * dot indicators and the page listener, then initDate loads categories from DBCache or, when the
 * cache is empty, from the API. The category list and the checked ids are shared by the adapter's
 * third page and the button click. A network result replaces the list and rebuilds the adapter so
 * that page is inflated again.
 */
package com.dorsarel.sharecircle.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.briralix.fleetadsdk.view.BaseActivity;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.main.MainActivity;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.model.Category;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

public class WelcomeActivity extends BaseActivity {

    private LinearLayout mContainer;
    private ViewPager mPager;
    /**
     * One indicator view per page, filled by setUpPoints; the page listener indexes it from 0 to
     * mPageNum - 1, so it must hold mPageNum entries before any page event arrives.
     */
    private ArrayList<ImageView> points = new ArrayList<ImageView>();
    /**
     * Drives getCount, the indicator count and the last-page checks; pages 0 and 1 use the intro
     * layout and every other position uses the category layout.
     */
    private int mPageNum = 3;
    private int mCurrentPager;
    private float density;
    private ArrayList<Category> mCategoryList = new ArrayList<Category>();
    /**
     * Ids of checked categories, read back from each CheckBox's view id; at least three enable the
     * continue button.
     */
    private ArrayList<Integer> mCheckedCategoryIds = new ArrayList<Integer>();
    /**
     * Intent extra: when true, the screen is a revisit from settings, so the notification defaults
     * are not reset and the button just finishes.
     */
    public static final String KEY_FROM_SETTING = "KEY_FROM_SETTING";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mPager = (ViewPager) findViewById(R.id.welcome_view_pager);
        // With three pages, a limit of 3 keeps every page alive, so instantiateItem normally runs
        // once per page until the adapter is replaced.
        mPager.setOffscreenPageLimit(3);
        this.mContainer = (LinearLayout) findViewById(R.id.welcome_point_container);

        this.mPager.setAdapter(new WelcomeAdapter());

        // setUp DisplayMetrics
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Used by setUpPoints to turn 8dp margins into pixels, e.g. density 2.0 gives 16px on each
        // side.
        this.density = mDisplayMetrics.density;

        mPager.setOffscreenPageLimit(3);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                mCurrentPager = index;
                for (int i = 0; i < mPageNum; i++) {
                    points.get(i).setImageResource(R.drawable.indicator2);
                    // Alpha is reset to opaque only when the selected page is not the last, so the
                    // fade applied by onPageScrolled near the last page is left in place there.
                    if (mPageNum - 1 != index) {
                        points.get(i).setAlpha(1f);
                    }
                }
                points.get(index).setImageResource(R.drawable.indicator1);
            }

            @Override
            public void onPageScrolled(int index, float offset, int pixel) {
                // Fades the dots with the scroll offset near the last page: while the last page is
                // current and the scroll reports the page before it, alpha is 1 - offset, e.g.
                // offset 0.25 gives 0.75.
                if (mCurrentPager == mPageNum - 1 && index == mPageNum - 2) {
                    for (int i = 0; i < mPageNum; i++) {
                        points.get(i).setAlpha(1f - offset);
                    }
                }
                // Mirror case when the page before the last is current and the reported index is
                // the last page: alpha follows offset directly.
                if (mCurrentPager == mPageNum - 2 && index == mPageNum - 1) {
                    for (int i = 0; i < mPageNum; i++) {
                        points.get(i).setAlpha(offset);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        // Runs after density is read, since the margins depend on it; clearing both the container
        // and the list first keeps the two in step if it runs again.
        setUpPoints();
        initDate();
        // Only a normal launch turns all four notification settings on.
        if (!getIntent().getBooleanExtra(KEY_FROM_SETTING, false)) {
            XCircleApplication.save("SETTING_NOTIFY_COMMENT", true);
            XCircleApplication.save("SETTING_NOTIFY_LIKE", true);
            XCircleApplication.save("SETTING_NOTIFY_MESSAGE", true);
            XCircleApplication.save("SETTING_NOTIFY_FOCUS", true);
        }
    }

    private void setUpPoints() {

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) (8.0f * this.density), 0, (int) (8.0f * this.density), 0);
        mContainer.removeAllViews();
        points.clear();

        for (int i = 0; i < mPageNum; i++) {
            ImageView imageView = new ImageView(this);
            if (i == 0) {
                imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_launch_green));
            } else {
                imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot_launch_gray));
            }
            points.add(imageView);
            mContainer.addView(imageView, params);
        }
    }

    class WelcomeAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPageNum;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // Positions 0 and 1 share the intro layout and differ only in image and texts; the
            // last position builds the category chooser.
            if (position == 0 || position == 1) {
                view = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.view_welcome_page1, null);
                final ImageView image = (ImageView) view.findViewById(R.id.welcome_image);
                TextView text = (TextView) view.findViewById(R.id.welcome_text);
                TextView textAppendage = (TextView) view.findViewById(R.id.welcome_text_appendage);
                if (position == 0) {
                    image.setImageResource(R.drawable.launch1);
                    SpannableString builder = new SpannableString("探索你的小区、学校、公司");
                    // Indices 4 to 12 run to the end of this 12-character string, drawing that
                    // part darker and at size 19 in dp units (the true flag), while the first four
                    // characters keep the layout's style.
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 4, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(19, true), 4, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    text.setText(builder, TextView.BufferType.SPANNABLE);
                    builder = new SpannableString("与邻居、同学、同事打交道，有趣又省心");
                    // Indices 1 to 9 cover the eight characters after the first one.
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 1, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(19, true), 1, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    textAppendage.setText(builder, TextView.BufferType.SPANNABLE);
                    textAppendage.setVisibility(View.VISIBLE);
                } else {
                    image.setImageResource(R.drawable.launch2);
                    SpannableString builder = new SpannableString("出售、交换、赠送玩转你的圈子");
                    // Indices 0 to 8 cover the first eight characters, before the rest of the
                    // sentence.
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(19, true), 0, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    text.setText(builder, TextView.BufferType.SPANNABLE);
                    // INVISIBLE rather than GONE keeps the appendage's space, so both intro pages
                    // keep the same layout.
                    textAppendage.setVisibility(View.INVISIBLE);
                }
            } else {
                view = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.view_welcome_page3, null);
                FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.welcome_category_List);
                final TextView btn = (TextView) view.findViewById(R.id.welcome_btn);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A revisit from settings only closes the screen and leaves the saved
                        // categories untouched.
                        if (getIntent().getBooleanExtra(KEY_FROM_SETTING, false)) {
                            WelcomeActivity.this.finish();
                            return;
                        }

                        // Resolves each checked id to its Category by scanning the current list;
                        // an id with no match is dropped, and the saved order follows the order of
                        // checking.
                        ArrayList<Category> checkedCategoryList = new ArrayList<Category>();
                        for (Integer categoryId : mCheckedCategoryIds) {
                            for (Category category : mCategoryList) {
                                if (category.categoryId == categoryId) {
                                    checkedCategoryList.add(category);
                                }
                            }
                        }
                        XCircleApplication.savePrivateCategory(checkedCategoryList);
                        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                final int categoryNum = mCategoryList.size();
                for (int i = 0; i < categoryNum; i++) {
                    FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.view_welcome_checkbox, null);
                    CheckBox cb = (CheckBox) frameLayout.findViewById(R.id.category_checkbox_template);
                    // The CheckBox's view id is set to the category id, so the listener below
                    // recovers the category from buttonView.getId() without a separate map.
                    cb.setId(mCategoryList.get(i).categoryId);
                    cb.setText(mCategoryList.get(i).name);
                    flowLayout.addView(frameLayout);
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                mCheckedCategoryIds.add(buttonView.getId());
                            } else {
                                // The cast makes this remove by value; passing the int would call
                                // remove(int index) and drop the wrong entry or throw.
                                mCheckedCategoryIds.remove((Integer) buttonView.getId());
                            }
                            // The continue button is enabled only with three or more categories
                            // checked; below that it is disabled and recoloured.
                            if (mCheckedCategoryIds.size() >= 3) {
                                btn.setEnabled(true);
                                btn.setBackgroundColor(getResources().getColor(R.color.welcome_bt_normal));
                                btn.setTextColor(getResources().getColor(R.color.msg_btn_text_normal));
                            } else {
                                btn.setEnabled(false);
                                btn.setBackgroundColor(getResources().getColor(R.color.msg_btn_text_normal));
                                btn.setTextColor(getResources().getColor(R.color.msg_btn_text_disable));
                            }
                        }
                    });
                }

            }
            // The returned view is the page's key object, which isViewFromObject compares by
            // identity and destroyItem removes.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * Reads the cached categories synchronously, so pages built after onCreate already see them;
     * only an empty cache triggers a network fetch.
     */
    private void initDate() {
        mCategoryList = (ArrayList<Category>) DBCache.getInstance().getCategories();
        if (mCategoryList.size() == 0) {
            APIConnectionManager.getCategoryList(new APIConnectionManager.ConnectionHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
                    if (APIConnectionManager.ConnectionResult.OK == result) {
                        mCategoryList = (ArrayList<Category>) responseObj;
                        // The Category table is cleared before the fetched list is synced into it.
                        DBCache.getInstance().removeAll(Category.class);
                        DBCache.getInstance().syncObjects(mCategoryList);
                        // onFinish runs on a network thread; the pages are rebuilt on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int current = mPager.getCurrentItem();
                                // A new adapter forces every page, including the chooser, to be
                                // inflated again from the fetched list; the current page is
                                // restored without animation so the user stays where they were.
                                mPager.setAdapter(new WelcomeAdapter());
                                mPager.setCurrentItem(current, false);
                            }
                        });
                    } else {
                        // On failure a toast is shown and the list stays empty, so the chooser
                        // shows no checkboxes.
                        ToastUtil.showMessage("获取数据异常");
                    }

                }
            });
        }
    }

}
