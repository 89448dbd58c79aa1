/*
 * Lists image directories, each shown with a 120 by 120 cover thumbnail and its name followed by
 * its size in parentheses. The directory list comes in through the constructor and must not be
 * null, because getCount reads its size.
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvirex.mobile.socialengine.cache.BitmapManager;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.model.DirectoryInfo;

import java.util.ArrayList;

public class ProfileFileExplorerListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<DirectoryInfo> mDirectoryInfoList;
	
	public ProfileFileExplorerListAdapter(Context ctx,ArrayList<DirectoryInfo> directoryInfoList){
		mContext = ctx;
		// The inflater is built once here and reused for every new row.
		mInflater = LayoutInflater.from(mContext);
		this.mDirectoryInfoList = directoryInfoList;
	}
	@Override
	public int getCount() {
		return mDirectoryInfoList.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Views are looked up and cached in a tag only for newly inflated rows; reused rows take
		// their holder from the tag.
		if(null == view){
			view = mInflater.inflate(R.layout.file_explorer_list_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mCover = (ImageView) view.findViewById(R.id.file_explorer_list_item_cover);
			mViewHolder.mName = (TextView) view.findViewById(R.id.file_explorer_list_item_name);
			mViewHolder.mArrowButton = (ImageView) view.findViewById(R.id.file_explorer_list_item_btn);
			view.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) view.getTag();
		}
		
		DirectoryInfo mDirectoryInfo = mDirectoryInfoList.get(position);
		// The cover is loaded from the directory's thumbnail path at 120 by 120 on each bind.
		BitmapManager.from(mContext).displayImage(mViewHolder.mCover, mDirectoryInfo.thumbnailsCoverPath, -1, 120, 120);
		// The label joins the name and size; for example, name Camera with size 42 shows as
		// "Camera(42)".
		mViewHolder.mName.setText(mDirectoryInfo.name + "(" + mDirectoryInfo.size + ")");
		
		return view;
	}

	class ViewHolder {
		ImageView mCover;
		TextView  mName;
		ImageView mArrowButton;
	}
	
}
