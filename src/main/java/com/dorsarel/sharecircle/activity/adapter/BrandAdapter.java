/*
 * Lists brand names using the my-circle row layout, with its location view hidden. setDataList
 * swaps the list and refreshes, and getView reuses recycled rows through a cached ViewHolder.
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
import com.dorsarel.sharecircle.model.Brand;

import java.io.Serializable;
import java.util.List;

public class BrandAdapter extends BaseAdapter
{
	private Context mContext;
	private List<Brand> mDataList;

	public BrandAdapter(Context ctx)
	{
		mContext = ctx;
	}

	public List<Brand> getDataList()
	{
		return mDataList;
	}

	public void setDataList(List<Brand> mDataList)
	{
		this.mDataList = mDataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Brand getItem(int position)
	{
		// getView only asks for positions below getCount, which is 0 while the list is null.
		return (Brand) (mDataList == null ? Integer.valueOf(0) : (Serializable) mDataList.get(position));
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is simply the position, so ids shift when the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_mycircle_item, null);
			View view = convertView.findViewById(R.id.myCircle_location);
			// Hidden only when a row is first inflated. Recycled rows keep it hidden because
			// getView never shows it again.
			view.setVisibility(View.GONE);
			holder = new ViewHolder();
			holder.mCircleName = (TextView) convertView.findViewById(R.id.myCircle_name);
			holder.mBtnImage = (ImageView) convertView.findViewById(R.id.myCircle_into_btn);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the name is rebound on reuse; the button image is looked up but never set here.
		holder.mCircleName.setText(getItem(position).name);

		return convertView;
	}

	class ViewHolder
	{
		public TextView mCircleName;
		public ImageView mBtnImage;
	}

}
