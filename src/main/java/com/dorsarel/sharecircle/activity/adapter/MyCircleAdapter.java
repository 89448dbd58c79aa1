/*
 * Shows a list of circles, each row with the circle's name and a city and district label taken
 * from the local location cache. setDataList replaces the list and redraws. getView reuses each
 * row's ViewHolder from the view tag and reads the circle by position.
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.content.Context;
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

public class MyCircleAdapter extends BaseAdapter {
    private List<Circle> mDataList;
    private Context mContext;

    public MyCircleAdapter(Context ctx) {
        mContext = ctx;
    }

    public List<Circle> getmDataList() {
        return mDataList;
    }

    public void setDataList(List<Circle> mDataList) {
        this.mDataList = mDataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero until a non-null list is set.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Circle getItem(int position) {
        return (Circle) (mDataList == null ? 0 : mDataList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_mycircle_item, null);
            holder = new ViewHolder();

            holder.mCircleLocation = (TextView) convertView.findViewById(R.id.myCircle_location);
            holder.mCircleName = (TextView) convertView.findViewById(R.id.myCircle_name);
            holder.mBtnImage = (ImageView) convertView.findViewById(R.id.myCircle_into_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mCircleName.setText(getItem(position).name);
        // Set visible on every bind, so a recycled row always shows the arrow.
        holder.mBtnImage.setVisibility(View.VISIBLE);
        // locationId names the district, and the district's parentId names the city.
        Location district = DBCache.getInstance().getLocation(getItem(position).locationId);
        Location city = DBCache.getInstance().getLocation(district.parentId);

        // City "A" and district "B" give "A B". With no city or an empty city name only "B" shows,
        // and with an empty district name the label is cleared.
        if (city != null && !StrUtils.isEmpty(district.name) && !StrUtils.isEmpty(city.name)) {
            holder.mCircleLocation.setText(city.name + " " + district.name);
        } else if (!StrUtils.isEmpty(district.name)) {
            holder.mCircleLocation.setText(district.name);
        } else {
            holder.mCircleLocation.setText("");
        }
        
        return convertView;
    }

    class ViewHolder {
        public TextView mCircleName;
        public TextView mCircleLocation;
        public ImageView mBtnImage;

    }
}
