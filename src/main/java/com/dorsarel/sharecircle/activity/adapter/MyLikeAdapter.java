/*
 * Shows the user's liked items in the discovery row layout, with a title, a picture, an address,
 * an exchange method or price, and a relative creation time. The items come from a list passed to
 * setDataList, which is kept by reference. Tapping a row opens DetailActivity for that item with a
 * slide animation. Rows are reused without a holder, so the child views are looked up again on
 * every bind.
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class MyLikeAdapter extends BaseAdapter {

    private Activity            mContext;
    private ArrayList<Item> mDataList;
    private static final String STATUS = "archived";

    public MyLikeAdapter(Activity ctx) {
        this.mContext = ctx;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public ArrayList<Item> getmDataList() {
        return mDataList;
    }

    /**
     * Replaces the list by reference and redraws; null means zero rows.
     */
    public void setDataList(ArrayList<Item> mDataList) {
        this.mDataList = mDataList;
        notifyDataSetChanged();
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
    public View getView(final int position, View view, ViewGroup group) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_discovery_item, null);
        }
        TextView title = (TextView) view.findViewById(R.id.discovery_item_title);
        TextView time = (TextView) view.findViewById(R.id.discovery_item_time);
        TextView cash = (TextView) view.findViewById(R.id.discovery_item_cash);
        TextView location = (TextView) view.findViewById(R.id.discovery_item_location);
        ImageView image = (ImageView) view.findViewById(R.id.discovery_item_image);
        // The brand name is put before the title unless it is empty or equals the catch-all value
        // 其他. For example, brand A with title B shows as "A B", while brand 其他 shows just "B".
        if (StrUtils.isEmpty(mDataList.get(position).brandName)
                || mDataList.get(position).brandName.equals("其他")) {
            title.setText(mDataList.get(position).title);
        } else {
            title.setText(mDataList.get(position).brandName + " " + mDataList.get(position).title);
        }

        // The first picture's large thumbnail is shown only when the picture list exists and has
        // at least one entry; otherwise the recycled row's picture and its pending load are
        // cleared.
        if (mDataList.get(position).pics != null && mDataList.get(position).pics.size()>0) {
            BitmapManager.from(mContext).displayImage(image, mDataList.get(position).pics.get(0).thumbnailLarge,-1);
        } else {
            image.setImageDrawable(null);
            image.setTag(null);
        }
        location.setText(mDataList.get(position).address);
        // exchangeMethodId picks the price cell. 1 shows the exchange icon and label, 2 the
        // giveaway icon and label, and 3 the price in red with the sell icon. Any other id leaves
        // the cell as the recycled row last set it.
        switch (mDataList.get(position).exchangeMethodId) {
        case 1:
            cash.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.icon_exchange), null, null, null);
            cash.setTextColor(Color.DKGRAY);
            cash.setText("交换");
            break;

        case 2:
            cash.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.icon_giveaway), null, null, null);
            cash.setTextColor(Color.DKGRAY);
            cash.setText("赠送");
            break;
        case 3:
            cash.setTextColor(0xFFFD7A7A);
            // The price is turned into a string and passed through BigDecimal so that
            // toPlainString avoids exponent form. A trailing ".0" is then cut at the decimal
            // point: "12.0" becomes "12", "1.0E7" becomes "10000000", and "12.5" stays as it is.
            String strPrice = new BigDecimal(String.valueOf(mDataList.get(position).price)).toPlainString();
            if(strPrice.endsWith(".0")){
            	strPrice = strPrice.substring(0,strPrice.indexOf("."));
            }
            cash.setText(strPrice);
            cash.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.icon_sell), null, null, null);
            break;
        }
        // The creation string is parsed as a UTC date and shown relative to now. If parsing fails,
        // the error is only logged and the time text keeps what the row showed before.
        try {
            Date date = StrUtils.UTCDateStringFormat(mDataList.get(position).created);
            time.setText(TimeAgo.timeAgo(date));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The click opens DetailActivity with the item id. overridePendingTransition must follow
        // startActivity so that the new screen uses the slide-in animations.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,DetailActivity.class);
                intent.putExtra(DetailActivity.ITEM_ID_CODE, mDataList.get(position).itemId);
                mContext.startActivity(intent);
                mContext.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
            }
        });
        return view;
    }

}
