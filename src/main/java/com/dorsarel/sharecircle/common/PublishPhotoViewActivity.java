/*
 * Shows the completed images of the shared publish draft in a swipeable, zoomable pager and lets
 * the user delete the image on screen. createMapping fills mMap with the indexes of complete
 * images in PublishData's image list. The adapter, the start page and deletePhoto all translate
 * pager pages through mMap. A confirmed delete removes the image from PublishData.mImages, removes
 * its counterpart from item.pics or mImageVoList, rebuilds mMap and refreshes the pager. The lists
 * live in the PublishData singleton, so these removals are visible to other code that reads it.
 */
package com.dorsarel.sharecircle.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.briralix.fleetadsdk.cache.BitmapManager;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.publish.PublishData;
import com.dorsarel.sharecircle.model.Image;
import com.dorsarel.sharecircle.view.ActionBar2;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PublishPhotoViewActivity extends Activity {
    public static final String POSITION = "position";
    private SamplePagerAdapter mAdapter;
    private ViewPager mViewPager;

    private ArrayList<Image> mData = null;
    /**
     * Page i shows mData.get(mMap.get(i)); the entries are ascending indexes into mData.
     */
    private ArrayList<Integer> mMap = new ArrayList<Integer>();
    private ActionBar2 mActionBar;
    /**
     * Set by deletePhoto just before deletePic, which matches mImageVoList entries against it.
     */
    int imageID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        // mData refers to the singleton's list object itself, so removals made through PublishData
        // appear here too.
        mData = PublishData.getInstantce().mImages;
        int position = getIntent().getIntExtra(POSITION, 0);

        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        mViewPager.setVisibility(View.VISIBLE);
        // The mapping must exist before the adapter is attached, because getCount reads
        // mMap.size().
        createMapping();
        mAdapter = new SamplePagerAdapter();
        // For example, with mMap [0, 2] and position 2 the pager opens on page 1; a position
        // absent from mMap gives indexOf -1, which is clamped to page 0.
        mViewPager.setAdapter(mAdapter);
        // position indexes the whole image list; the pager shows the mapped entries only.
        mViewPager.setCurrentItem(Math.max(0, mMap.indexOf(position)));
        mActionBar = (ActionBar2) findViewById(R.id.actionbar);
        // The left item closes the screen; the right item only opens a ConfirmDialog, and
        // deletePhoto runs from that dialog's click listener.
        mActionBar.initActionBar(this, "", R.drawable.selector_back, "", -1, "删除", new ActionBar2.OnActionBarItemClickListener() {

            @Override
            public void onRightClick() {
                ConfirmDialog dialog = new ConfirmDialog(PublishPhotoViewActivity.this, "删除", "要删除本图片吗？", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deletePhoto();
                    }
                });

                dialog.show();
            }

            @Override
            public void onLeftClick() {
                PublishPhotoViewActivity.this.finish();
            }
        });

    }

    /**
     * Maps the current page through mMap to an mImages index, removes that image, passes the same
     * index to deletePic and drops the page's mMap entry. When it was the last page the activity
     * finishes; otherwise the remap and notifyDataSetChanged rebuild the pages.
     */
    private void deletePhoto() {
        int itemPosition = mViewPager.getCurrentItem();

        try {
            // Looks up through mMap, so imageID belongs to the image shown on this page; on
            // failure the activity finishes but the code below still runs.
            imageID = PublishData.getInstantce().mImages.get(mMap.get(itemPosition)).getImageID();

        } catch (Exception e) {
            e.printStackTrace();

            finish();
        }

        // Only one page is left, so after this removal there is nothing to show.
        if (mMap.size() == 1) {
            // intValue() selects remove(int index); passing the Integer would call remove(Object)
            // and search for an equal element instead.
            PublishData.getInstantce().mImages.remove(mMap.get(itemPosition)
                    .intValue());
            deletePic(mMap.get(itemPosition));
            mMap.remove(itemPosition);
            finish();
        } else {
            if (itemPosition == PublishData.getInstantce().mImages.size() - 1) {
                PublishData.getInstantce().mImages.remove(mMap.get(
                        itemPosition).intValue());
                deletePic(mMap.get(itemPosition));
                mMap.remove(itemPosition);
                // Moves the selection to the page before the removed one.
                itemPosition--;
            } else {
                PublishData.getInstantce().mImages.remove(mMap.get(
                        itemPosition).intValue());

                deletePic(mMap.get(itemPosition));

                mMap.remove(itemPosition);
            }
        }
        // Rebuilt from the shorter list, so the stored indexes of later images drop by one. For
        // example, [0, 1, 3] becomes [0, 2] after index 1 is removed.
        createMapping();
        mData = PublishData.getInstantce().mImages;
        mAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(itemPosition);
    }

    /**
     * Removes by index from item.pics when that list is non-null and longer than position.
     * Otherwise it removes every mImageVoList entry whose id equals imageID, so imageID must
     * already be set.
     */
    private void deletePic(int position) {

        if (PublishData.getInstantce().item.pics != null
                && PublishData.getInstantce().item.pics.size() > position) {
            PublishData.getInstantce().item.pics.remove(position);
        } else {
            int size = PublishData.getInstantce().mImageVoList.size();
            // Iterates backward so that removing entry i does not shift the entries still to be
            // checked.
            for (int i = size - 1; i >= 0; i--) {
                if (imageID == PublishData.getInstantce().mImageVoList.get(i).id) {
                    PublishData.getInstantce().mImageVoList.remove(i);
                    Log.e("ImageQueue", "mImageVoList remove "
                            + PublishData.getInstantce().mImageVoList.size());
                }
            }
        }

    }

    private void deletePicFromServer() {

    }

    private void createMapping() {
        mMap.clear();
        for (int i = 0; i < mData.size(); i++) {
            // only images with status 103 are shown in the pager
            if (mData.get(i).getStatus() == Image.STATUS_COMPLETE) {
                mMap.add(i);
            }
        }
    }

    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mMap.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Loads the mapped image's original file, sized to the screen dimensions stored in
            // XCircleApplication.
            BitmapManager.from(container.getContext()).displayImage(photoView,
                    mData.get(mMap.get(position)).getOriginalPath(), -1, true,
                    XCircleApplication.width, XCircleApplication.height);

            return photoView;
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the pager destroy and recreate every page on
            // notifyDataSetChanged, so the pages match the remapped list after a delete.
            return POSITION_NONE;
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
