/*
 * Combines a horizontal image gallery with a row of dot indicators and an optional timer that
 * advances it. initView must run before setImage or startAutoSlide, because it inflates the layout
 * and creates the gallery, dot container and adapter that they use; the constructors do not call
 * it. setImage holds the image list the adapter reads and builds one dot per image, and the
 * selection listener fills the dot at the selected position. The timer ticks on its own thread and
 * hands each step to the UI thread; it is dropped on detach and recreated on attach.
 */
package com.dorsarel.sharecircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briralix.fleetadsdk.cache.BitmapManager;
import com.briralix.fleetadsdk.service.UIHandler;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.model.ItemPics;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdviewGallary extends LinearLayout {

	private Timer mTimer;
	private boolean mAutoSlide;
	private GalleryAdapter mAdapter;
	private CustomGallary mGallery;
	private AdapterView.OnItemClickListener mOniItemClickListener;

	private Context mContext;

    private LinearLayout mContainer;

	private ArrayList<ImageView> points = new ArrayList<ImageView>();

	public AdviewGallary(Context context) {
		super(context);
	}

    public AdviewGallary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Read by GalleryAdapter and the selection listener; it is null until the first setImage, and
     * the adapter reports that as zero items.
     */
    private List<ItemPics> mImages = null;

    public void setImage(List<ItemPics> images) {

        if(null == mImages || mImages.size() != images.size() || !mImages.contains(images)) {
            // Keeps the caller's list itself, then rebuilds the dots from scratch so their count
            // matches it.
            mImages = images;
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // 8 dp on each side, converted to pixels: 16 px on a density-2 screen.
            params.setMargins((int)(XCircleApplication.density * 8), 0, (int)(XCircleApplication.density * 8), 0);
            mContainer.removeAllViews();
            points.clear();
            for (int i = 0; i < mImages.size(); i++) {
                ImageView imageView = new ImageView(mContext);
                // Only the dot at the gallery's current selection starts filled.
                if (i == mGallery.getSelectedItemPosition()) {
                    imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot));
                }else{
                    imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot2));
                }
                points.add(imageView);
                mContainer.addView(imageView, params);
            }

            mAdapter.notifyDataSetChanged();
            invalidate();
        }
    }

	public void initView(Context context) {
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.view_ad_gallary, null);
        mContainer = (LinearLayout) view.findViewById(R.id.common_ad_container);
		mGallery = (CustomGallary) view.findViewById(R.id.common_ad_gallery);
		// A spacing of -1 makes neighbouring images overlap by one pixel.
		mGallery.setSpacing(-1);
		mAdapter = new GalleryAdapter();

		mGallery.setAdapter(mAdapter);


        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Relies on points holding one dot per image, as setImage builds it; every dot is
                // cleared, then the one at position is filled.
                if (mImages.size() >= 1) {
                    for (int i = 0; i < mImages.size(); i++) {
                    	AdviewGallary.this.points.get(i).setBackgroundResource(R.drawable.dot2);
                    }
                    AdviewGallary.this.points.get(position).setBackgroundResource(R.drawable.dot);
                    mGallery.postInvalidate();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	if(mOniItemClickListener != null){
            		mOniItemClickListener.onItemClick(parent, view, position, id);
            	}
            }
        });
	}

    public void setOniItemClickListener(AdapterView.OnItemClickListener mOniItemClickListener) {
		this.mOniItemClickListener = mOniItemClickListener;
	}

	/** 开始自动播放
	 */
	public void startAutoSlide() {
		// Cancelling the earlier timer first keeps at most one SliderTask running.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
		mAutoSlide = true;
		mTimer = new Timer();
		// The first step runs at once, then one runs every 3000 ms.
		mTimer.schedule(new SliderTask(), 0, 3000);
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts only if auto-slide was requested and onDetachedFromWindow dropped the timer;
		// mAutoSlide is never cleared.
		if (mAutoSlide && mTimer == null) {
			startAutoSlide();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		super.onDetachedFromWindow();
	}

	class SliderTask extends TimerTask {
		@Override
		public void run() {
			try {
				// A TimerTask runs off the UI thread, so the gallery is moved on the UI thread of
				// the screen UIHandler reports as current; any exception is printed and only that
				// step is lost.
				UIHandler.getInstance().getCurrentUI().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Wraps back to the first item after the last image.
						if (mGallery.getCount() > 0 && mGallery.getSelectedItemPosition() >= mGallery.getCount() - 1) {
							mGallery.setSelection(0);
						} else {
							// Any other position makes the gallery scroll one item by handling a
							// simulated right d-pad key.
							mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mImages == null ? 0 : mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Reuses a recycled ImageView when one is offered, and resets its params and image on
			// every call.
			if (convertView == null) {
				imageView = new ImageView(mContext);
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Loads the large thumbnail of the item at position through BitmapManager.
            BitmapManager.from(mContext).displayImage(imageView, mImages.get(position).thumbnailLarge2x, -1);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return imageView;
		}

	}

}
