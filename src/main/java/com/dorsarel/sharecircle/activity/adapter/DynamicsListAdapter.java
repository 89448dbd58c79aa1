/*
 * Binds a list of Messages to the rows of an activity feed. Each row shows the sender's avatar and
 * name, a relative time, either the comment text or a like icon, and a thumbnail of the related
 * item. setData replaces the list and triggers a redraw. getView then reads mData by position and
 * reuses each row's ViewHolder kept in the view tag. Tapping the avatar or the @name in a reply
 * opens AccountActivity with that user's id; tapping the thumbnail opens DetailActivity unless the
 * item's status is "deleted".
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.dorsarel.sharecircle.activity.detail.DetailActivity;
import com.dorsarel.sharecircle.model.Messages;

import java.util.ArrayList;
import java.util.Date;

public class DynamicsListAdapter extends BaseAdapter {
    /**
     * Shared with the click listeners, which index it by position when tapped, so replacing it
     * through setData changes what an already bound row opens.
     */
    private ArrayList<Messages> mData;
    private Context mContext;

    public DynamicsListAdapter(Context ctx) {
        mContext = ctx;
    }

    public void setData(ArrayList<Messages> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero until setData is called with a non-null list, so the list shows no rows before data
        // arrives.
        return mData == null ? 0 : mData.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_dyn_item, null);
            holder = new ViewHolder();

            holder.mPersonPic = (ImageView) convertView.findViewById(R.id.dyn_person_pic);
            holder.mGoodsPic = (ImageView) convertView.findViewById(R.id.dyn_goods_pic);
            holder.mPicCover = convertView.findViewById(R.id.dyn_goods_pic_cover);
            holder.mLikeImage = (ImageView) convertView.findViewById(R.id.dyn_like_image);
            
            holder.mPersonName = (TextView) convertView.findViewById(R.id.dyn_person_name_tv);
            holder.mTime = (TextView) convertView.findViewById(R.id.dyn_time_tv);
            holder.mContent = (TextView) convertView.findViewById(R.id.dyn_content_tv);

            // The holder caches the child views so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null sender, avatar or avatarL throws inside this block, and the catch only logs it,
        // so the row keeps whatever avatar and name it showed before.
        try {
            BitmapManager.from(mContext).displayImage(holder.mPersonPic, mData.get(position).sender.avatar.avatarL, -1);
            holder.mPersonName.setText(mData.get(position).sender.name);
        } catch (Exception e) {
            Logger.error("DIRTY", "dirty data:no sender");
        }
        // Only messages of type "comment" show text; every other type, including null, shows the
        // like icon. Both views are set in each branch because the recycled row may have shown the
        // other kind.
        if ("comment".equals(mData.get(position).type)) {
            holder.mContent.setText(mData.get(position).content);
            holder.mContent.setVisibility(View.VISIBLE);
            holder.mLikeImage.setVisibility(View.GONE);
            // Replaces the plain text just set when the comment is a reply to commentedUser.
            initTextViewSpannable(holder.mContent, mData.get(position));
        } else {
            holder.mContent.setVisibility(View.GONE);
            holder.mLikeImage.setVisibility(View.VISIBLE);
        }

        // With no item or no picture, the recycled row's goods picture and its pending load are
        // cleared.
        if (mData.get(position).item != null && mData.get(position).item.picture != null) {
            try {
                BitmapManager.from(mContext).displayImage(holder.mGoodsPic, mData.get(position).item.picture.thumbnailSmall, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.mGoodsPic.setImageDrawable(null);
            holder.mGoodsPic.setTag(null);
        }

        try {
            // created is parsed as a UTC date string and shown relative to now; if parsing fails,
            // the time text from the row's previous use stays.
            Date date = StrUtils.UTCDateStringFormat(mData.get(position).created);
            holder.mTime.setText(TimeAgo.timeAgo(date));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener reads the item at click time; a row without an item ignores the click.
        holder.mGoodsPic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mData.get(position).item != null && !"deleted".equals(mData.get(position).item.status)) {
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    intent.putExtra(DetailActivity.ITEM_ID_CODE, mData.get(position).item.itemId);
                    mContext.startActivity(intent);
                }
            }
        });
        
        // A null sender throws inside the listener and is logged instead of starting the activity.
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

        // The empty_block view appears only on the final row and is hidden on all others, since a
        // recycled last row can be reused at any position.
        if (position == getCount() - 1) {
            convertView.findViewById(R.id.empty_block).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.empty_block).setVisibility(View.GONE);
        }

        // The cover over the thumbnail appears only for items whose status is "deleted", the same
        // case in which the thumbnail click does nothing.
        if(mData.get(position).item != null && "deleted".equals(mData.get(position).item.status)){
            holder.mPicCover.setVisibility(View.VISIBLE);
        }else{
            holder.mPicCover.setVisibility(View.INVISIBLE);
        }
        
        return convertView;
    }

    /**
     * Holds a row's child views; one instance is made per inflated row and stored in its tag.
     */
    class ViewHolder {
        public ImageView mGoodsPic;
        public ImageView mPersonPic;
        public View mPicCover;
        public TextView mPersonName;
        public TextView mTime;
        public TextView mContent;
        public ImageView mLikeImage;
    }

    private void initTextViewSpannable(TextView textview, Messages message) {
        String text = message.content;

        if (message.commentedUser != null) {
            // LinkMovementMethod lets a ClickableSpan inside the TextView receive taps.
            textview.setMovementMethod(LinkMovementMethod.getInstance());
            
            textview.setText(Html.fromHtml("<a>" + "回复@" + message.commentedUser.name + "</a>" + ": " + text), TextView.BufferType.SPANNABLE);
            
            SpannableStringBuilder style = new SpannableStringBuilder("回复@" + message.commentedUser.name + ": " + text);
            MyURLSpan mySpan = new MyURLSpan(message.commentedUser == null ? -1 : message.commentedUser.id);

            // make "@name" clickable
            style.setSpan(mySpan, 2, 3 + message.commentedUser.name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            textview.setText(style);
        } else {
            textview.setText(text);
        }
    }
    
    /**
     * Opens the profile for the id captured at construction, and draws its text in the theme
     * colour without an underline.
     */
    private class MyURLSpan extends ClickableSpan {
        private int id;

        MyURLSpan(int profileId) {
            id = profileId;
        }

        @Override
        public void onClick(View widget) {
            Intent profile = new Intent(mContext, AccountActivity.class);
            profile.putExtra("PROFILE_ID", id);
            mContext.startActivity(profile);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mContext.getResources().getColor(R.color.theme_color));
            ds.setUnderlineText(false);
        }
    }
}
