/*
 * Backs a circle picker list. Its first row is a fixed entry that shows either custom text or the
 * default label "创建新圈子" in gray italics. After it comes one row per circle, showing the circle's
 * name and a location looked up in DBCache. Row views are recycled through a ViewHolder.
 * setDataList swaps the list and triggers a redraw.
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.model.Circle;
import com.dorsarel.sharecircle.model.Location;

import java.util.List;

public class SelectCircleAdapter extends BaseAdapter {

	private Context mContext;
	private List<Circle> mDataList;
	private String mFirstText;

	public List<Circle> getmDataList() {
		return mDataList;
	}

	public SelectCircleAdapter(Context ctx) {
		mContext = ctx;
	}

	public void setFirstText(String text) {
		this.mFirstText = text;
	}

	public void setDataList(List<Circle> dataList) {
		this.mDataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One more row than there are circles, for the fixed first entry. For example, 3 circles
		// give 4 rows, and a null list gives only the entry row.
		return (null == mDataList ? 1 : mDataList.size() + 1);
	}

	@Override
	public Circle getItem(int position) {
		// 第0项是"创建新圈子"入口，没有对应的圈子
		return ((0 == position) ? null : (Circle) (null == mDataList ? 0
				: mDataList.get(position - 1)));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_mycircle_item, null);
			vh = new ViewHolder();
			vh.mCircleName = (TextView) convertView
					.findViewById(R.id.myCircle_name);
			vh.mCircleLocation = (TextView) convertView
					.findViewById(R.id.myCircle_location);
			vh.mBtnImage = (ImageView) convertView
					.findViewById(R.id.myCircle_into_btn);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Because row views are recycled, each branch sets the typeface, text color and location
		// text explicitly. Without that, a reused first row would leave its italic gray style on a
		// circle row.
		if (position == 0) {
			vh.mCircleLocation.setText("");
			if (mFirstText != null) {
				vh.mCircleName.setText(mFirstText);
			} else {
				vh.mCircleName.setText("创建新圈子");
			}
			vh.mCircleName.setTextColor(Color.GRAY);
			vh.mCircleName.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);

		} else {
			vh.mCircleName.setTypeface(Typeface.DEFAULT);

			vh.mCircleName.setTextColor(Color.DKGRAY);
			vh.mCircleName.setText(getItem(position).name);

			// Looks up the circle's own location first, then that location's parent through
			// parentId.
			Location tempL = DBCache.getInstance().getLocation(
					getItem(position).locationId);
			Location parentL = DBCache.getInstance().getLocation(
					tempL.parentId);

			// With both names present the text reads "parent child". With only the child name it
			// shows that name alone, and otherwise it is blank.
			if (parentL != null && !StrUtils.isEmpty(tempL.name)
					&& !StrUtils.isEmpty(parentL.name)) {
				vh.mCircleLocation.setText(parentL.name + " " + tempL.name);
			} else if (!StrUtils.isEmpty(tempL.name)) {
				vh.mCircleLocation.setText(tempL.name);
			} else {
				vh.mCircleLocation.setText("");
			}
		}

		return convertView;
	}

	class ViewHolder {
		public TextView mCircleName;
		public TextView mCircleLocation;
		public ImageView mBtnImage;
	}

}
