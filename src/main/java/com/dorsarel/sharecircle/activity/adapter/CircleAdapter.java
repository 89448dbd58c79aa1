/*
 * Binds a list of Item records to list rows, with an optional extra first row that prompts the
 * user about their profile. setDataList swaps the list and triggers a redraw, but showBanner and
 * hideBanner only flip a flag. Both getCount and getView read that flag, so it must change before
 * the next redraw to keep row count and row content in step. Each data row shows three square
 * thumbnails sized from the screen width, the owner's avatar and name, a distance to the current
 * location, an exchange-method label and a relative creation time. Tapping a data row opens
 * DetailActivity for its item.
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briralix.fleetadsdk.cache.BitmapManager;
import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.briralix.fleetadsdk.lib.utils.TimeAgo;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.account.EditProfileActivity;
import com.dorsarel.sharecircle.activity.detail.DetailActivity;
import com.dorsarel.sharecircle.activity.login.LoginActivity;
import com.dorsarel.sharecircle.common.ConfirmDialog;
import com.dorsarel.sharecircle.model.Item;
import com.dorsarel.sharecircle.util.DistanceUtil;
import com.dorsarel.sharecircle.util.ViewUtils;

import java.util.ArrayList;
import java.util.Date;

public class CircleAdapter extends BaseAdapter
{
    /**
     * Held by reference, not copied; null means no rows at all, even when the banner flag is set.
     */
    private ArrayList<Item> mDataList;
    /**
     * Used to inflate rows, read resources, load images and start the next screen with its slide
     * transition.
     */
    private Activity        mContext;
    /**
     * The three thumbnail view ids in display order; their count also caps how many of an item's
     * pics are shown.
     */
    private final static int imageIds[] =
                                        {
            R.id.main_circle_image_1,
            R.id.main_circle_image_2, R.id.main_circle_image_3
                                        };
    /**
     * When true, adapter position 0 is the banner and every data row sits one position lower.
     */
    private boolean         isShowbanner = false;

    /**
     * Neither this nor hideBanner calls notifyDataSetChanged, so the list sees the extra row only
     * on its next refresh.
     */
    public void showBanner()
    {
        isShowbanner = true;
    }

    public void hideBanner()
    {
        isShowbanner = false;
    }

    public CircleAdapter(Activity ctx)
    {
        mContext = ctx;
    }

    @Override
    public int getCount()
    {
        // Example: 5 items give 6 rows with the banner and 5 without; a null list gives 0 whatever
        // the flag says.
        return mDataList == null ? 0 : isShowbanner ? mDataList.size() + 1
                : mDataList.size();
    }

    public ArrayList<Item> getmDataList()
    {
        return mDataList;
    }

    public void setDataList(ArrayList<Item> mDataList)
    {
        this.mDataList = mDataList;
        // Makes the attached list query getCount and getView again against the new list.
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

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        // The banner view is inflated fresh on every call instead of being taken from convertView.
        if (isShowbanner && index == 0)
        {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.view_circle_hint, null);
            convertView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A positive userId marks a signed-in user, who goes to the profile editor;
                    // anyone else gets a login prompt.
                    if (XCircleApplication.mCurrentUser.userId > 0)
                    {
                        Intent intent = new Intent(mContext,
                                EditProfileActivity.class);
                        mContext.startActivity(intent);
                        mContext.overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_right_out);
                    } else
                    {
                        // Only the confirm action is supplied; it opens LoginActivity.
                        ConfirmDialog mDialog = new ConfirmDialog(mContext,
                                mContext.getString(R.string.confirm_login_title),
                                mContext.getString(R.string.confirm_login_content),
                                new OnClickListener()
                                {

                                    @Override
                                    public void onClick(View v)
                                    {

                                        Intent intent = new Intent(mContext,
                                                LoginActivity.class);
                                        mContext.startActivity(intent);
                                    }
                                });
                        mDialog.show();
                    }
                }
            });
        } else
        {
            // the banner occupies the first row, so data rows are shifted by one
            final int position = (isShowbanner ? index - 1 : index);
            // A recycled view may be the banner layout, which has no discovery_item_title, so that
            // check forces a fresh item layout instead of binding into the wrong view.
            if (convertView == null
                    || convertView.findViewById(R.id.discovery_item_title) == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.view_main_circle_item, null);
            }
            TextView title = (TextView) convertView
                    .findViewById(R.id.discovery_item_title);
            TextView time = (TextView) convertView
                    .findViewById(R.id.discovery_item_time);
            TextView cash = (TextView) convertView
                    .findViewById(R.id.discovery_item_method_icon);
            TextView name = (TextView) convertView
                    .findViewById(R.id.discovery_item_name);
            ImageView head = (ImageView) convertView
                    .findViewById(R.id.discovery_item_head);
            TextView location = (TextView) convertView
                    .findViewById(R.id.discovery_item_location);
            View container1 = convertView
                    .findViewById(R.id.main_circle_image_1_container);
            ImageView tag = (ImageView) convertView.findViewById(R.id.main_circle_image_tag);
            ArrayList<ImageView> images = new ArrayList<ImageView>();
            ImageView image = (ImageView) convertView.findViewById(imageIds[0]);

            // The first thumbnail sits in a RelativeLayout and the others in a LinearLayout, so
            // each cast has to match the layout file or it throws ClassCastException.
            RelativeLayout.LayoutParams paramsR = (RelativeLayout.LayoutParams) image
                    .getLayoutParams();
            // Three equal squares across the screen after subtracting ViewUtils.getPixels(40);
            // with integer division, a 1080-pixel screen and a 120-pixel margin give 320 per side.
            int width = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(40,
                    mContext)) / 3;
            paramsR.width = width;
            paramsR.height = width;
            image.setLayoutParams(paramsR);
            images.add(image);
            // Starts at 1 because slot 0 was sized above with different layout params; afterwards
            // images holds all three views in imageIds order.
            for (int i = 1; i < imageIds.length; i++)
            {
                ImageView image1 = (ImageView) convertView
                        .findViewById(imageIds[i]);
                LinearLayout.LayoutParams paramsL = (LinearLayout.LayoutParams) image1
                        .getLayoutParams();
                paramsL.width = width;
                paramsL.height = width;
                image1.setLayoutParams(paramsL);
                images.add(image1);
            }
        
            // Visibility is set in both branches because a recycled row may still show the tag
            // from its previous item.
            if("archived".equals(mDataList.get(position).status)){
                tag.setVisibility(View.VISIBLE);
            }else{
                tag.setVisibility(View.GONE);
            }        
            
            
            
            // The container around the first image gets the same square size so it lines up with
            // the other two.
            LinearLayout.LayoutParams paramsC = (LinearLayout.LayoutParams) container1
                    .getLayoutParams();
            paramsC.width = width;
            paramsC.height = width;
            container1.setLayoutParams(paramsC);

            // Adding 0.5 before the int cast rounds a non-negative distance to the nearest whole
            // number, e.g. 3.6 becomes 4 and 3.4 becomes 3. The arguments are both latitudes
            // first, then both longitudes.
            int distance = (int) (DistanceUtil.GetLongDistance(
                    XCircleApplication.latitude,
                    mDataList.get(position).latitude,
                    XCircleApplication.longitude,
                    mDataList.get(position).longitude) + 0.5);

            String address = "";
            // Addresses longer than 10 characters keep their first 10 plus "...", so an
            // 11-character address displays as 13 characters.
            if (mDataList.get(position).address.length() > 10)
            {
                address = mDataList.get(position).address.substring(0, 10)
                        + "...";
            } else
            {
                address = mDataList.get(position).address;
            }
            // Items owned by someone else show the shortened address with the rounded distance in
            // parentheses; the user's own items show the full address and no distance.
            if (mDataList.get(position).owner.ownerId != XCircleApplication.mCurrentUser.userId)
            {
                location.setText(address
                        + "(" + "\u76f8\u8ddd" + distance + "km" + ")");
            } else
            {
                location.setText(mDataList.get(position).address);
            }

            // The literal "其他" is handled like an empty brand, so only any other non-empty brand
            // name is put before the title.
            if (!StrUtils.isEmpty(mDataList.get(position).brandName) && !mDataList.get(position).brandName.equals("其他"))
            {
                title.setText(mDataList.get(position).brandName + " "
                        + mDataList.get(position).title);
            } else
            {
                title.setText(mDataList.get(position).title);
            }
            BitmapManager.from(mContext).displayImage(head,
                    mDataList.get(position).owner.avatar, -1);
            name.setText(mDataList.get(position).owner.ownerName);
            // Every slot is loaded on every bind: slot i gets pics[i].thumbnailLarge when the item
            // has more than i pictures, otherwise an empty string.
            for (int i = 0; i < imageIds.length; i++)
            {
                if (mDataList.get(position).pics != null
                        && mDataList.get(position).pics.size() > i)
                {
                    BitmapManager.from(mContext).displayImage(
                            images.get(i),
                            mDataList.get(position).pics.get(i).thumbnailLarge, -1);
                } else
                {
                    BitmapManager.from(mContext).displayImage(images.get(i), "",
                            -1);
                }
            }
            // Ids 1, 2 and 3 choose the icon and label; the sell case shows the price as the label
            // text.
            switch (mDataList.get(position).exchangeMethodId)
            {
            case 1: // exchange
                cash.setCompoundDrawablesWithIntrinsicBounds(mContext
                        .getResources().getDrawable(R.drawable.icon_exchange),
                        null, null, null);
                cash.setText("\u4ea4\u6362");
                break;
            case 2: // giveaway
                cash.setCompoundDrawablesWithIntrinsicBounds(mContext
                        .getResources().getDrawable(R.drawable.icon_giveaway),
                        null, null, null);
                cash.setText("\u8d60\u9001");
                break;
            case 3: // sell
                String strPrice = String.valueOf(mDataList.get(position).price);
                // A trailing ".0" or ".00" is cut at the first dot, so a price rendered as "12.0"
                // shows as "12" while "12.5" is kept.
                if (strPrice.endsWith(".00") || strPrice.endsWith(".0"))
                {
                    strPrice = strPrice.substring(0, strPrice.indexOf("."));
                }
                cash.setText(strPrice);
                cash.setCompoundDrawablesWithIntrinsicBounds(mContext
                        .getResources().getDrawable(R.drawable.icon_sell),
                        null, null, null);
                break;
            }

            // A created value that fails to parse is only logged, and the time text keeps whatever
            // it showed before this bind.
            try
            {
                Date date = StrUtils.UTCDateStringFormat(mDataList
                        .get(position).created);
                time.setText(TimeAgo.timeAgo(date));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // A new listener is attached on each bind; it captures position and reads the item
            // from mDataList when the tap happens.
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
        }
        return convertView;
    }
}
