/*
 * Feeds the publish screen's image grid from the list held by the PublishData singleton, showing
 * each image with an overlay for its upload status. While fewer than 8 images are held, it also
 * adds one trailing "add picture" cell. The list object is taken once at construction, so clear()
 * on the singleton, which empties that list in place, leaves this adapter with an empty list.
 */
package com.dorsarel.sharecircle.activity.publish;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briralix.fleetadsdk.cache.BitmapManager;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.model.Image;

import java.util.ArrayList;

public class GirdViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Same list object as PublishData.mImages; it is not a copy.
	 */
	public ArrayList<Image> mImageList;
	public GirdViewAdapter(Context context){
		super();
		mContext = context;
		mImageList = PublishData.getInstantce().mImages;
		mLayoutInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// With 3 images this gives 4 cells, the last being the add cell; with 8 or more it gives
		// 8, so there is no add cell and images past the eighth are not shown.
		int count = 0;
		if(null == mImageList){
			count = 0;
		}else if(mImageList.size() < 8){
			// one extra cell for the "add picture" button
			count =  mImageList.size()+1;
		}else{
			count =  8;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the add cell, whose position equals the list size.
		return (null != mImageList && position < mImageList.size()) ? mImageList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return (null != mImageList) ? position :0;
	}

	@Override
	public View getView(int position, View convetView, ViewGroup parent) {
		// A fresh view is inflated on every call; the recycled convetView is not reused.
		View view = mLayoutInflater.inflate(R.layout.gird_view_item_publish, parent, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.pic);
		TextView add_pic = (TextView) view.findViewById(R.id.add_pic);
		TextView pic_cover = (TextView) view.findViewById(R.id.pic_cover);
		final ImageView uploading = (ImageView) view.findViewById(R.id.uploading);

		// The cast requires the uploading view's drawable in the layout to be an
		// AnimationDrawable; the animation starts after 300 ms even when the view is later hidden.
		final AnimationDrawable animation = (AnimationDrawable) uploading.getDrawable();
		uploading.postDelayed(new Runnable() {
			@Override
			public void run() {
				animation.start();
			}
		}, 300);
		
		// Cells are 70 dp square, converted by density, so density 2.0 gives 140 px.
		add_pic.setLayoutParams(new RelativeLayout.LayoutParams((int)(70*XCircleApplication.density),(int)(70*XCircleApplication.density)));
		imageView.setLayoutParams(new RelativeLayout.LayoutParams((int)(70*XCircleApplication.density),(int)(70*XCircleApplication.density)));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Only reachable when size < 8, since getCount adds this extra position only then.
		if(mImageList.size() == position){
			add_pic.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			uploading.setVisibility(View.GONE);
		}else{
			add_pic.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			uploading.setVisibility(View.GONE);
			
			// A status not matched by any case leaves the cover as inflated and the spinner
			// hidden.
			switch (mImageList.get(position).getStatus()) {
			case Image.STATUS_NOT_UPLOAD:
				pic_cover.setVisibility(View.VISIBLE);
				pic_cover.setText("");
				pic_cover.setBackgroundColor(0x663CBBB3);
				break;
			case Image.STATUS_UPLOADING:
				pic_cover.setVisibility(View.INVISIBLE);
				uploading.setVisibility(View.VISIBLE);
				break;
			case Image.STATUS_COMPLETE:
				pic_cover.setVisibility(View.INVISIBLE);
				uploading.setVisibility(View.GONE);
				break;
			case Image.STATUS_ERROR:
				pic_cover.setVisibility(View.VISIBLE);
				pic_cover.setText("上传失败！");
				pic_cover.setBackgroundColor(0x99FFFFFF);
				uploading.setVisibility(View.GONE);
				break;
			}
			
			// Decodes at 140 dp per side, twice the cell size, and CENTER_CROP scales it down to
			// fill the cell.
			BitmapManager.from(mContext).displayImage(imageView, mImageList.get(position).getOriginalPath(), -1, (int)(140*XCircleApplication.density), (int)(140*XCircleApplication.density));
		}
		return view;
	}

}
