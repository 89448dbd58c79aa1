/*
 * Shows local images in a square-cell grid where taps select photos for publishing and long taps
 * preview them. The constructor sizes the cells from the screen width and sorts the given image
 * list in place. getView defers binding to a posted runnable that loads a thumbnail or the
 * original file and restores the checkbox from the image's selected flag. OnCheckListener toggles
 * that flag, and it caps the total selection by adding the images already held in PublishData.
 * After each tap it sends a message to the handler passed in at construction.
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.briralix.fleetadsdk.cache.BitmapManager;
import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.publish.PublishData;
import com.dorsarel.sharecircle.common.PictureActivity;
import com.dorsarel.sharecircle.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PhotoGridAdapter extends BaseAdapter {

    private ArrayList<Image> mImages;
    private Activity         mContext;
    private Handler          mHandler;
    private int              mItemLength = 0;

    /**
     * The images list must be non-null, because getCount reads its size directly. The adapter
     * keeps the caller's list itself, so selection flags are written into the caller's Image
     * objects.
     */
    public PhotoGridAdapter(Activity ctx, ArrayList<Image> images, Handler handler) {
        mContext = ctx;
        mImages = images;
        mHandler = handler;
        DisplayMetrics metrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Each cell is a square a quarter of the screen width. For example, a screen 1080 px wide
        // gives 270 px cells. The same length sizes both the image loads and the cell layout
        // params.
        mItemLength = metrics.widthPixels / 4;
        // Sorts the caller's list in place by Image's own ordering, so grid positions follow that
        // sorted order.
        Collections.sort(mImages);
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder mViewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_photo_grid_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mCheckBox = (CheckBox) view.findViewById(R.id.file_explorer_grid_item_checkbox);
            mViewHolder.mImageView = (ImageView) view.findViewById(R.id.file_explorer_grid_item_image);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }
        final View v = view;
        final ViewHolder holder = mViewHolder;
        // Binding is posted to the view's queue, so it runs on the UI thread after getView returns
        // and reads mImages at that later moment.
        view.post(new Runnable() {
            public void run() {
                Image image = mImages.get(position);
                // Clearing the bitmap first stops a recycled cell from showing its previous
                // picture while the new one loads.
                holder.mImageView.setImageBitmap(null);
                // Source choice: with no thumbnail path, the original is loaded; if the thumbnail
                // file exists on disk, it is used; otherwise the original is loaded as a fallback.
                if (StrUtils.isEmpty(image.getThumbnailsPath())) {
                    BitmapManager.from(mContext).displayImage(holder.mImageView, image.getOriginalPath(), -1, mItemLength, mItemLength);
                } else if (image.getThumbnailsPath() != null&&new File(image.getThumbnailsPath()).exists()) {
                    BitmapManager.from(mContext).displayImage(holder.mImageView, image.getThumbnailsPath(), -1, mItemLength, mItemLength);
                } else {
                    BitmapManager.from(mContext).displayImage(holder.mImageView, image.getOriginalPath(), -1, mItemLength, mItemLength);
                }
                holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (image.isSelected()) {
                    holder.mCheckBox.setChecked(true);
                } else {
                    holder.mCheckBox.setChecked(false);
                }
                // The listeners are set inside the posted block so that they carry this position
                // and holder.
                v.setOnClickListener(new OnCheckListener(holder, position));
                v.setLayoutParams(new AbsListView.LayoutParams(mItemLength, mItemLength));
                v.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        Intent intent = new Intent(mContext, PictureActivity.class);
                        intent.putExtra("KEY_IMAGE", mImages.get(position).getOriginalPath());
                        mContext.startActivity(intent);
                        return true;
                    }
                });
            }
        });
        return view;
    }

    class OnCheckListener implements View.OnClickListener {
        private ViewHolder holder;
        private int        position;

        public OnCheckListener(ViewHolder viewHolder, int position) {
            this.holder = viewHolder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mImages.get(position).isSelected()) {
                holder.mCheckBox.setChecked(false);
                mImages.get(position).setSelected(false);
            } else {
                holder.mCheckBox.setChecked(true);
                mImages.get(position).setSelected(true);
            }
            // Counts every selected image in this grid after the toggle.
            int count = 0;
            for (int i = 0; i < mImages.size(); i++) {
                if (mImages.get(i).isSelected()) {
                    count++;
                }
            }
            // This grid's selections plus the images already held by PublishData may not exceed 8.
            // For example, with 6 held and 2 picked here, a third pick gives 6 + 3 = 9, so it is
            // undone.
            if (PublishData.getInstantce().mImages.size() + count > 8) {
                holder.mCheckBox.setChecked(false);
                mImages.get(position).setSelected(false);
            }
            // The handler gets a message with what = 1 after every tap, including one that was
            // undone.
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    };

    class ViewHolder {
        ImageView mImageView;
        CheckBox mCheckBox;
    }

}
