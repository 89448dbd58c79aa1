/*
 * Binds a list of Messages to the rows of a message list. Each row shows the sender's avatar and
 * name, the content, a relative time and an unread dot. setData replaces the list and triggers a
 * redraw, and getView reuses each row's ViewHolder from the view tag while reading mData by
 * position. Tapping the avatar opens AccountActivity for the sender; a missing sender is logged
 * instead of being thrown.
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briralix.fleetadsdk.cache.BitmapManager;
import com.briralix.fleetadsdk.lib.utils.Logger;
import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.briralix.fleetadsdk.lib.utils.TimeAgo;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.account.AccountActivity;
import com.dorsarel.sharecircle.model.Messages;

import java.util.ArrayList;
import java.util.Date;

public class MessageListAdapter extends BaseAdapter {
    private ArrayList<Messages> mData;
    private Context mContext;
    
    public MessageListAdapter(Context ctx) {
        mContext = ctx;
    }

    public void setData(ArrayList<Messages> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero until setData is called with a non-null list.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Messages getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is its position, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_msg_item, null);
            holder = new ViewHolder();

            holder.mPersonPic = (ImageView) convertView.findViewById(R.id.msg_person_pic);
            holder.mMSGInto = (ImageView) convertView.findViewById(R.id.msg_into);
            holder.mPersonName = (TextView) convertView.findViewById(R.id.msg_person_name_tv);
            holder.mTime = (TextView) convertView.findViewById(R.id.msg_time_tv);
            holder.mContent = (TextView) convertView.findViewById(R.id.msg_content_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The dot is looked up on each bind instead of being cached in the holder. It is visible
        // for unread messages and INVISIBLE otherwise, which keeps its space so the row layout
        // does not shift.
        if(!mData.get(position).isRead){
            ((ImageView)convertView.findViewById(R.id.msg_point)).setVisibility(View.VISIBLE);
        }else{
            ((ImageView)convertView.findViewById(R.id.msg_point)).setVisibility(View.INVISIBLE);
        }
        
        // If sender or its avatar is null the catch logs it, and a recycled row keeps its earlier
        // name and picture.
        try {
            BitmapManager.from(mContext).displayImage(holder.mPersonPic, mData.get(position).sender.avatar.avatarL, -1);
            holder.mPersonName.setText(mData.get(position).sender.name);
        } catch (Exception e) {
            Logger.error("DIRTY", "dirty data:no sender");
        }

        holder.mContent.setText(mData.get(position).content);

        try {
            // A created string that fails to parse leaves the time text from the row's previous
            // use.
            Date date = StrUtils.UTCDateStringFormat(mData.get(position).created);
            holder.mTime.setText(TimeAgo.timeAgo(date));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener captures position and reads mData when tapped, so it follows whatever list
        // is current at that moment.
        holder.mPersonPic.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                try {
                    Intent profile = new Intent(mContext, AccountActivity.class);
                    profile.putExtra("PROFILE_ID", mData.get(position).sender.id);
                    mContext.startActivity(profile);
                } catch (Exception e) {
                    Logger.error("DIRTY", "dirty data:no sender");
                }
            }
        });
        
        // Only the last row shows empty_block; the others hide it because a recycled last row can
        // be reused anywhere.
        if (position == getCount() - 1) {
            convertView.findViewById(R.id.empty_block).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.empty_block).setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        public ImageView mPersonPic;
        public TextView mPersonName;
        public TextView mTime;
        public TextView mContent;
        public ImageView mMSGInto;
    }

}
