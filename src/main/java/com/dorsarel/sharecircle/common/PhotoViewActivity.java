/*
 * onCreate turns the intent extras into one URL list, preferring pictures over an avatar. It then
 * backs a HackyViewPager with an inner PagerAdapter that makes one PhotoView per URL on demand.
 * The adapter reads mUrls live, so the list is filled before the adapter is set. Each page loads
 * its image at screen size and finishes the activity on a tap.
 */
package com.dorsarel.sharecircle.common;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.briralix.fleetadsdk.cache.BitmapManager;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.model.Avatar;
import com.dorsarel.sharecircle.model.ItemPics;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen, zoomable view of an item's pictures ("KEY_PIC", starting at "position") or of a user's
 * avatar ("KEY_AVATAR"). A tap on the picture closes it.
 */
public class PhotoViewActivity extends XCircleBaseActivity {
    public static final String KEY_PIC = "KEY_PIC";
    public static final String KEY_AVATAR = "KEY_AVATAR";
    public static final String POSITION = "position";

    /**
     * Filled once in onCreate; its size is the page count.
     */
    private final ArrayList<String> mUrls = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        // The action bar of the shared layout is hidden for the full-screen view.
        findViewById(R.id.actionbar).setVisibility(View.GONE);

        // When both extras are present, KEY_PIC wins. With neither, the list stays empty and the
        // pager shows no pages.
        ArrayList<ItemPics> pics = getIntent().getParcelableArrayListExtra(KEY_PIC);
        if (pics != null) {
            for (ItemPics pic : pics) {
                mUrls.add(pic.originalUrl != null && pic.originalUrl.length() > 0 ? pic.originalUrl : pic.thumbnailLarge2x);
            }
        } else {
            Avatar avatar = getIntent().getParcelableExtra(KEY_AVATAR);
            if (avatar != null) {
                mUrls.add(avatar.avatarL != null && avatar.avatarL.length() > 0 ? avatar.avatarL : avatar.avatar);
            }
        }

        HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setAdapter(new PhotoPagerAdapter());
        // Set after the adapter, so the index is applied against the real page count.
        viewPager.setCurrentItem(getIntent().getIntExtra(POSITION, 0));
    }

    /** Closing zooms out, as opening zoomed in. */
    @Override
    public void overridePendingTransition() {
        overridePendingTransition(R.anim.zoom_fade_in, R.anim.zoom_fade_out);
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // Page views are added to the container here and removed in destroyItem. The view
            // itself is the page key, matched by identity in isViewFromObject.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The image is requested at the width and height stored on XCircleApplication; the -1
            // and false arguments are passed as they are.
            BitmapManager.from(container.getContext()).displayImage(photoView, mUrls.get(position), -1, false,
                    XCircleApplication.width, XCircleApplication.height);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
