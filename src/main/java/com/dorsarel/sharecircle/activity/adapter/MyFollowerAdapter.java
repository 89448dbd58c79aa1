/*
 * Shows a list of users, each with a name, a portrait and a follow/unfollow button whose state
 * comes from the user's isFollowing flag. A button click first checks sign-in through
 * XCircleApplication.mCurrentUser. If the user is signed in, it calls APIConnectionManager to
 * follow or unfollow. On an OK result it flips the flag and restyles the button on the UI thread.
 * A portrait click opens AccountActivity for that user. The adapter holds the list only by
 * reference, so setDataList must be called before rows can be drawn, and the flag changes are
 * written into the caller's SimpleUser objects.
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briralix.fleetadsdk.cache.BitmapManager;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.account.AccountActivity;
import com.dorsarel.sharecircle.activity.login.LoginActivity;
import com.dorsarel.sharecircle.common.ConfirmDialog;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.model.SimpleUser;
import com.dorsarel.sharecircle.view.RoundImageView;

import java.util.ArrayList;

public class MyFollowerAdapter extends BaseAdapter {

    /**
     * The host activity. It must be an Activity rather than a plain Context because the follow
     * callbacks call runOnUiThread on it and the click handlers start activities from it.
     */
    private Activity            mContext;
    private ArrayList<SimpleUser> mDataList;
    public ArrayList<SimpleUser> getmDataList() {
        return mDataList;
    }

    /**
     * Swaps in the caller's list by reference and redraws the rows; passing null makes the list
     * show zero rows.
     */
    public void setDataList(ArrayList<SimpleUser> mDataList) {
        this.mDataList = mDataList;
        notifyDataSetChanged();
    }

    public MyFollowerAdapter(Activity ctx) {
        this.mContext = ctx;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public SimpleUser getItem(final int position) {
        return mDataList == null ? (SimpleUser) (Object) 0 : mDataList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup group) {

        ViewHolder holder = null;

        // Rows are recycled. A new row is inflated and its child views are cached in a ViewHolder
        // tag only when the list offers no view to reuse, so every field and listener below must
        // be set again on each call.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_myfollower_item, null);
            holder = new ViewHolder();
            holder.mPortrait = (RoundImageView) view.findViewById(R.id.follower_pic);
            holder.mFollowerName = (TextView) view.findViewById(R.id.myFollower_name);
            holder.mBtnImage = (TextView) view.findViewById(R.id.myFollower_ok_btn);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        holder.mFollowerName.setText(getItem(position).name);
        BitmapManager.from(mContext).displayImage(holder.mPortrait, getItem(position).avatar.avatarL, -1);

        // The label and background are set from isFollowing on every bind, because a recycled row
        // still shows the previous user's button state.
        if (mDataList.get(position).isFollowing) {
            holder.mBtnImage.setText("取消关注");
            holder.mBtnImage.setBackgroundResource(R.drawable.round_corner_shape_with_grey_color);
        } else {
            holder.mBtnImage.setText("关注");
            holder.mBtnImage.setBackgroundResource(R.drawable.round_corner_shape_with_deep_red);
        }

        // The button is hidden on the row whose id equals the signed-in user's id. INVISIBLE
        // rather than GONE keeps its space, so that row's layout matches the others.
        if (mDataList.get(position).id != XCircleApplication.mCurrentUser.userId) {
            holder.mBtnImage.setVisibility(View.VISIBLE);
        } else {
            // 自己不能关注自己
            holder.mBtnImage.setVisibility(View.INVISIBLE);
        }

        final ViewHolder finalHolder = holder;
        // The listener is replaced on each bind so that it captures this call's position and
        // holder.
        holder.mBtnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id of -1 counts as signed out. The click then only shows a confirm
                // dialog, whose confirm action starts LoginActivity, and no request is sent.
                if (XCircleApplication.mCurrentUser.userId == -1) {
                    ConfirmDialog mDialog = new ConfirmDialog(mContext, "登录",
                            mContext.getString(R.string.confirm_login_content),
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
                    mDialog.show();
                    return;
                }

                // The choice between unfollow and follow is made from the flag as it stands at
                // click time, not at bind time.
                if (mDataList.get(position).isFollowing) {
                    // 如果当前正在关注，执行 取消关注
                    APIConnectionManager.unfollowOther(mDataList.get(position).id, new APIConnectionManager.ConnectionHandler() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
                            // Only an OK result changes anything; any other result leaves the flag
                            // and the button as they were.
                            if (APIConnectionManager.ConnectionResult.OK == result) {
                                // runOnUiThread makes the view changes run on the UI thread
                                // whichever thread delivers onFinish. The flag is written too, so
                                // a later rebind of this row draws the new state.
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDataList.get(position).isFollowing = false;
                                        finalHolder.mBtnImage.setText("关注");
                                        finalHolder.mBtnImage.setBackgroundResource(R.drawable.round_corner_shape_with_deep_red);
                                    }
                                });
                            }
                        }
                    });

                } else {
                    // 执行 关注
                    APIConnectionManager.followingOther(mDataList.get(position).id, new APIConnectionManager.ConnectionHandler() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
                            // This mirrors the unfollow path: on OK the flag becomes true and the
                            // button switches to the unfollow label and the grey background.
                            if (APIConnectionManager.ConnectionResult.OK == result) {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run () {
                                        mDataList.get(position).isFollowing = true;
                                        finalHolder.mBtnImage.setText("取消关注");
                                        finalHolder.mBtnImage.setBackgroundResource(R.drawable.round_corner_shape_with_grey_color);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

        // Tapping the portrait opens AccountActivity with the row's user id in the PROFILE_ID
        // extra.
        holder.mPortrait.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Intent profile = new Intent(mContext, AccountActivity.class);
                profile.putExtra("PROFILE_ID", mDataList.get(position).id);
                mContext.startActivity(profile);
            }
        });

        return view;
    }

    class ViewHolder {
        public TextView mFollowerName;
        public RoundImageView mPortrait;
        public TextView mBtnImage;
    }

}
