/*
 * Shows a list of followed users, binding only each user's name and large avatar into a recycled
 * row. The list is held by reference and set through setDataList; until then the list is empty.
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briralix.fleetadsdk.cache.BitmapManager;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.model.SimpleUser;
import com.dorsarel.sharecircle.view.RoundImageView;

import java.util.ArrayList;

public class MyFollowingAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<SimpleUser> mDataList;

    public ArrayList<SimpleUser> getmDataList() {
        return mDataList;
    }

    /**
     * Replaces the list by reference and redraws; a null list yields zero rows.
     */
    public void setDataList(ArrayList<SimpleUser> mDataList) {
        this.mDataList = mDataList;
        notifyDataSetChanged();
    }

    public MyFollowingAdapter(Context ctx) {
        this.mContext = ctx;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public SimpleUser getItem(int position) {
        return mDataList == null ? (SimpleUser) (Object) 0 : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {

        ViewHolder holder = null;

        // A row is inflated and its views are cached in the tag only when no view is offered for
        // reuse. A reused row keeps its views and is rebound below with this position's name and
        // portrait.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_myfollowing_item, null);
            holder = new ViewHolder();
            holder.mPortrait = (RoundImageView) view.findViewById(R.id.following_pic);
            holder.mFollowingName = (TextView) view.findViewById(R.id.myFollowing_name);
            holder.mBtnImage = (TextView) view.findViewById(R.id.myFollowing_cancel_btn);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        holder.mFollowingName.setText(getItem(position).name);
        // The portrait is loaded from the user's avatarL address on each bind, so a recycled row's
        // picture is replaced by this user's.
        BitmapManager.from(mContext).displayImage(holder.mPortrait, mDataList.get(position).avatar.avatarL, -1);

        return view;
    }

    class ViewHolder {
        public TextView mFollowingName;
        public RoundImageView mPortrait;
        public TextView mBtnImage;
    }

}
