/*
 * Binds a list of Item records to single-picture rows showing title, first thumbnail, archived
 * tag, address, exchange-method label and relative creation time. Each row opens DetailActivity
 * for its item on tap. setDataList replaces the list by reference and refreshes the view, and a
 * null list yields no rows.
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briralix.fleetadsdk.cache.BitmapManager;
import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.briralix.fleetadsdk.lib.utils.TimeAgo;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.detail.DetailActivity;
import com.dorsarel.sharecircle.model.Item;

import java.util.ArrayList;
import java.util.Date;

public class DiscoveryAdapter extends BaseAdapter
{
    /**
     * Held by reference; null until setDataList is called.
     */
    private ArrayList<Item> mDataList;
    private Activity        mContext;

    public DiscoveryAdapter(Activity ctx)
    {
        mContext = ctx;
    }

    @Override
    public int getCount()
    {
        // There is no banner row here, so adapter position and list index are the same.
        return mDataList == null ? 0 : mDataList.size();
    }

    public ArrayList<Item> getmDataList()
    {
        return mDataList;
    }

    public void setDataList(ArrayList<Item> mDataList)
    {
        this.mDataList = mDataList;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Recycled rows keep their old views; each field below is written again so the previous
        // item does not show through.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.view_discovery_item, null);
        }
        TextView title = (TextView) convertView
                .findViewById(R.id.discovery_item_title);
        TextView time = (TextView) convertView
                .findViewById(R.id.discovery_item_time);
        TextView cash = (TextView) convertView
                .findViewById(R.id.discovery_item_cash);
        TextView location = (TextView) convertView
                .findViewById(R.id.discovery_item_location);
        ImageView image = (ImageView) convertView
                .findViewById(R.id.discovery_item_image);
        ImageView tag = (ImageView) convertView.findViewById(R.id.discovery_item_image_tag);
        
        // A brand equal to "其他" is handled like an empty one, so the title gets no brand prefix.
        if (!StrUtils.isEmpty(mDataList.get(position).brandName) && !mDataList.get(position).brandName.equals("其他"))
        {
            title.setText(mDataList.get(position).brandName + " "
                    + mDataList.get(position).title);
        } else
        {
            title.setText(mDataList.get(position).title);
        }
        // If an item has no picture, the recycled row's picture and its pending load are
        // cleared.
        if (mDataList.get(position).pics != null
                && mDataList.get(position).pics.size() > 0)
        {
            // Only the first picture is shown, using its thumbnailLarge URL.
            BitmapManager.from(mContext).displayImage(image,
                    mDataList.get(position).pics.get(0).thumbnailLarge, -1);
        } else {
            image.setImageDrawable(null);
            image.setTag(null);
        }
        // Set in both branches so a recycled row does not keep the previous item's archived tag.
        if("archived".equals(mDataList.get(position).status)){
            tag.setVisibility(View.VISIBLE);
        }else{
            tag.setVisibility(View.GONE);
        }        
        // The full address is shown, with no truncation or distance.
        location.setText(mDataList.get(position).address);
        // Text color is set in every case because sell rows use their own color, which a recycled
        // row would otherwise keep.
        switch (mDataList.get(position).exchangeMethodId)
        {
        case 1: // exchange
            cash.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.icon_exchange), null, null, null);
            cash.setTextColor(Color.DKGRAY);
            cash.setText("交换");
            break;
        case 2: // giveaway
            cash.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.icon_giveaway), null, null, null);
            cash.setTextColor(Color.DKGRAY);
            cash.setText("赠送");
            break;
        case 3: // sell
            cash.setTextColor(0xFFFD7A7A);
            String strPrice = String.valueOf(mDataList.get(position).price);
            // Cuts a trailing ".0" or ".00" at the first dot, e.g. "8.0" becomes "8", while "8.5"
            // is unchanged.
            if (strPrice.endsWith(".00") || strPrice.endsWith(".0"))
            {
                strPrice = strPrice.substring(0, strPrice.indexOf("."));
            }
            cash.setText(strPrice );
            cash.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.icon_sell), null, null, null);
            break;
        }

        // A created value that cannot be parsed is only logged, and the time text keeps its
        // previous content.
        try
        {
            Date date = StrUtils.UTCDateStringFormat(mDataList.get(position).created);
            time.setText(TimeAgo.timeAgo(date));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // The listener reads mDataList at tap time, so it opens whichever item holds that position
        // then.
        convertView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra(DetailActivity.ITEM_ID_CODE,
                        mDataList.get(position).itemId);
                mContext.startActivity(intent);
                mContext.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_right_out);
            }
        });
        return convertView;
    }
}
