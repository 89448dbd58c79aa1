/*
 * Auto-rotating image carousel. initViews must run before setImage, since it creates the pager,
 * dot container and adapter. The adapter reports Integer.MAX_VALUE pages and maps each position
 * modulo the image count, so paging seems endless both ways from index. A dot row highlights the
 * current image. mAutoRotateHandler advances index every 2000 ms while attached with two or more
 * images, and is paused while the user drags.
 */
package com.dorsarel.sharecircle.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briralix.fleetadsdk.cache.BitmapManager;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.model.ItemPics;

import java.util.ArrayList;
import java.util.List;

public class AdView extends LinearLayout {

    private ViewPager mViewPager;
    private LinearLayout mContainer;
    private List<ImageView> points = new ArrayList<ImageView>();
    private AdAdapter mAdapter;
    private List<ItemPics> mImages = null;
    private Context mContext;
    /**
     * Starting mid-range lets the user swipe backwards too. For example, 33000 % 3 = 0 starts on
     * the first of 3 images, but 33000 % 7 = 2 starts on the third of 7.
     */
    private int index = 33000;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initViews(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_ad_viewpager, null);

        mContainer = (LinearLayout) view.findViewById(R.id.view_ad_container);
        mViewPager = (ViewPager) view.findViewById(R.id.view_ad_viewpager);
        mViewPager.setCurrentItem(0);
        addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        mAdapter = new AdAdapter();
        mViewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * images must not be null; each accepted call rebuilds one dot per image.
     */
    public void setImage(List<ItemPics> images) {
        if (mImages != null && mImages.size() == images.size() && mImages.contains(images)) {
            return;
        }
        mImages = images;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 8 dp side margins converted to pixels with the screen density.
        params.setMargins((int) (8 * XCircleApplication.density), 0, (int) (8 * XCircleApplication.density), 0);
        mContainer.removeAllViews();
        points.clear();
        for (int i = 0; i < mImages.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            if (i == mViewPager.getCurrentItem()) {
                imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot));
            } else {
                imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot2));
            }
            points.add(imageView);
            mContainer.addView(imageView, params);
        }

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps the virtual page to an image. For example, page 33004 with 3 images gives
                // 33004 % 3 = 1, the second dot.
                int realPosition = position % mImages.size();
                index = position;
                for (int i = 0; i < mImages.size(); i++) {
                    points.get(i).setBackgroundDrawable(
                            getResources().getDrawable(R.drawable.dot2));
                }
                points.get(realPosition).setBackgroundDrawable(getResources().getDrawable(R.drawable.dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mImages == null || mImages.size() <= 1) {
                    return;
                }
                // State 1 is SCROLL_STATE_DRAGGING; idle or settling restarts the 2000 ms timer,
                // and removing first keeps one message pending.
                if (state == 1) { // 手势拖动中，暂停自动轮播
                    mAutoRotateHandler.removeMessages(101);
                } else {
                    mAutoRotateHandler.removeMessages(101);
                    mAutoRotateHandler.sendEmptyMessageDelayed(101, 2000);
                }
            }
        });
        mAdapter.notifyDataSetChanged();
        // Returns to the saved index, so a new list keeps the page position; a change fires
        // onPageSelected, which fixes the dots.
        mViewPager.setCurrentItem(index);
        invalidate();

        // Rotation needs at least two images; onAttachedToWindow also schedules it.
        if (mImages.size() > 1) {
            mAutoRotateHandler.sendEmptyMessageDelayed(101, 2000);
        }
    }

    public void setOniItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mImages != null && mImages.size() > 1) {
            mAutoRotateHandler.removeMessages(101);
            mAutoRotateHandler.sendEmptyMessageDelayed(101, 2000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mAutoRotateHandler.removeMessages(101);
        super.onDetachedFromWindow();
    }

    private class AdAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // An effectively endless count; instantiateItem folds positions back with the modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View v, Object object) {
            // instantiateItem returns the view itself as the page key, so identity suffices.
            return v == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView view = new ImageView(mContext);
            // With no images the ImageView is returned without being added to the container.
            if (mImages != null) {
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                        , LinearLayout.LayoutParams.MATCH_PARENT));
                BitmapManager.from(mContext).displayImage(view,
                        mImages.get(position % mImages.size()).thumbnailLarge2x, -1);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                container.addView(view, 0);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            // Reports the image index, not the virtual page, with a null parent
                            // and id -1.
                            mOnItemClickListener.onItemClick(null, view, position % mImages.size(), -1);
                        }
                    }
                });
            }
            return view;
        }
    }

    /**
     * Created during construction, so it runs on the constructing thread's Looper.
     */
    private Handler mAutoRotateHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Off screen (not attached yet, or detached) the rotation stops; onAttachedToWindow
            // starts it again.
            if (getWindowToken() == null) {
                return;
            }
            // onPageSelected also updates index, so rotation resumes from the page the user left.
            index++;
            mViewPager.setCurrentItem(index);
            // Removing first keeps a single pending tick even if another path scheduled one.
            mAutoRotateHandler.removeMessages(101);
            mAutoRotateHandler.sendEmptyMessageDelayed(101, 2000);
        }
    };
}
