/*
 * Lists category names in the my-circle row layout, with the location view hidden and the arrow
 * shown. It follows the usual holder pattern: rows are inflated once, their views are cached in
 * the tag, and only the name and arrow are rebound when a row is reused.
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.model.Category;

import java.io.Serializable;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private Context mContext;
	private List<Category> mDataList;

	public CategoryAdapter(Context ctx) {
		mContext = ctx;
	}

	public List<Category> getmDataList() {
		return mDataList;
	}

	public void setDataList(List<Category> mDataList) {
		this.mDataList = mDataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Category getItem(int position) {
		// Reached from getView only for positions below getCount, which is 0 while the list is
		// null.
		return (Category) (mDataList == null ? Integer.valueOf(0) : (Serializable) mDataList.get(position));
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when a new list is set.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_mycircle_item, null);
			View view = convertView.findViewById(R.id.myCircle_location);
			// Hidden once at inflation, and rebinding never shows it again.
			view.setVisibility(View.GONE);
			holder = new ViewHolder();
			holder.mCircleName = (TextView) convertView
					.findViewById(R.id.myCircle_name);
			// mArror and mBtnImage both point to the same myCircle_into_btn view.
			holder.mArror = (ImageView) convertView.findViewById(R.id.myCircle_into_btn);
			holder.mBtnImage = (ImageView) convertView
					.findViewById(R.id.myCircle_into_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mCircleName.setText(getItem(position).name);
		
		// Set on every bind so the arrow is visible on recycled rows as well.
		holder.mArror.setVisibility(View.VISIBLE);

		return convertView;
	}

	class ViewHolder {
		public TextView mCircleName;
		public ImageView mBtnImage, mArror;
	}

}
