/*
 * Feeds the rows of a share dialog. Each string in the data is a platform key that getView maps to
 * an icon and a display label. A null list counts as empty for the count, item and id, and the
 * last row swaps its divider line for an empty spacer.
 */
package com.dorsarel.sharecircle.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsarel.sharecircle.R;

import java.util.List;

public class DialogShareAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Platform keys, held as given by the constructor.
     */
    private List<String> mPlatfromStrings;

    public DialogShareAdapter(Context context, List<String> data) {
        mLayoutInflater = LayoutInflater.from(context);
        mPlatfromStrings = data;
    }

    @Override
    public int getCount() {
        return mPlatfromStrings == null ? 0 : mPlatfromStrings.size();
    }

    @Override
    public Object getItem(int position) {
        return mPlatfromStrings == null ? null : mPlatfromStrings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mPlatfromStrings == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so no row carries
        // state over from another position.
        convertView = mLayoutInflater.inflate(R.layout.dialog_share_listview_item, null);
        TextView tv = (TextView) convertView.findViewById(R.id.dialog_share_listview_textview);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.dialog_share_listview_imageview);
        String platform = mPlatfromStrings.get(position);
        // Keys must match exactly; an unknown key leaves the icon and text as the row layout
        // defines them.
        if (platform.equals("weibo")) {
            imageView.setImageResource(R.drawable.sina_normal);
            tv.setText("新浪微博");
        } else if (platform.equals("tqq")) {
            imageView.setImageResource(R.drawable.weibo_normal);
            tv.setText("腾讯微博");
        } else if (platform.equals("renren")) {
            imageView.setImageResource(R.drawable.renren_normal);
            tv.setText("人人网");
        } else if (platform.equals("qq")) {
            imageView.setImageResource(R.drawable.qq_normal);
            tv.setText("QQ好友");
        } else if (platform.equals("wechat_friend")) {
            imageView.setImageResource(R.drawable.weichat_normal);
            tv.setText("微信好友");
        } else if (platform.equals("wechat_friend_circle")) {
            imageView.setImageResource(R.drawable.weixin2_normal);
            tv.setText("微信朋友圈");
        } else if (platform.equals("douban")) {
            imageView.setImageResource(R.drawable.douban_normal);
            tv.setText("豆瓣");
        }

        final View lineView = convertView.findViewById(R.id.dialog_share_listview_line);
        final View emptyView = convertView.findViewById(R.id.dialog_share_listview_empty);
        // With three keys, rows 0 and 1 show the divider and row 2 shows the spacer.
        if (position == mPlatfromStrings.size() - 1) {
            lineView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
