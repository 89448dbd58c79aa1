/*
 * Renders a chat thread as two row types. Messages whose sender id equals the signed-in user's id
 * use the "to" layout, and all others use the "from" layout. Each row shows the text, the sender's
 * avatar and, when the message carries an item, its small thumbnail with a cover if the item is
 * deleted. A timestamp appears only when more than three minutes have passed since the previous
 * message. Tapping the thumbnail opens the item's detail unless it is deleted, and tapping the
 * avatar opens the sender's account page.
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briralix.fleetadsdk.cache.BitmapManager;
import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.account.AccountActivity;
import com.dorsarel.sharecircle.activity.detail.DetailActivity;
import com.dorsarel.sharecircle.model.Messages;
import com.dorsarel.sharecircle.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ChatMsgAdapter extends BaseAdapter {
	private Context mContext;
	private List<Messages> mData;

	/**
	 * Row type codes returned by getItemViewType; getViewTypeCount reports two types to match
	 * them.
	 */
	private int COME_MSG = 0;
	private int TO_MSG = 1;
	private LayoutInflater inflater = null;

	public ChatMsgAdapter(Context ctx) {
		mContext = ctx;
		inflater = LayoutInflater.from(mContext);
	}
	
	public void setData(ArrayList<Messages>data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Messages getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated each time and convertView is ignored, so GONE states set below
		// never leak into another message's row.
		View view = null;
		// 判断消息类型，决定使用的布局
		if (getItemViewType(position) == COME_MSG) {
			view = inflater.inflate(R.layout.listview_chat_from_item, null);
		} else {
			view = inflater.inflate(R.layout.listview_chat_to_item, null);
		}

		ViewHolder holder = new ViewHolder();
		holder.mGoodsPic = (ImageView) view.findViewById(R.id.chat_goods_pic);
		holder.mPersonPic = (RoundImageView) view.findViewById(R.id.chat_person_pic);
		holder.mMessageContent = (TextView) view
				.findViewById(R.id.chat_content_tv);
		holder.mPicCover = (TextView) view.findViewById(R.id.chat_goods_pic_deleted);
		holder.mMessageTime = (TextView) view.findViewById(R.id.chat_time);
		holder.mGoodsLayout = (RelativeLayout) view.findViewById(R.id.chat_goods_pic_layout);
		holder.mMessageTimeLayout = (RelativeLayout) view.findViewById(R.id.chat_time_layout);
		view.setTag(holder);

		Messages messages = getItem(position);
		holder.mMessageContent.setText(messages.content);
		
		// A missing sender or avatar throws inside this block, and the exception is caught and
		// printed, so the row still shows without an avatar.
		try {
			BitmapManager.from(mContext)
					.displayImage(holder.mPersonPic, messages.sender.avatar.avatarL, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (messages.item != null) {
			// An item with status "deleted" shows the cover text over its picture; any other
			// status hides the cover.
			if ("deleted".equals(mData.get(position).item.status)) {
				holder.mPicCover.setVisibility(View.VISIBLE);
			} else {
				holder.mPicCover.setVisibility(View.GONE);
			}
			try {
				BitmapManager.from(mContext).displayImage(holder.mGoodsPic,
						messages.item.picture.thumbnailSmall, -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Without an item, the whole picture area is hidden, so its click listener cannot
			// fire.
			holder.mGoodsLayout.setVisibility(View.GONE);
		}
		
		if(isShowTime(messages.created, position)) {
			// Formats as month and day followed by 24-hour time, after parsing the UTC string
			// through StrUtils.
			SimpleDateFormat sdf_datetime = new SimpleDateFormat("MM月dd日 HH:mm");
			holder.mMessageTime.setText(sdf_datetime.format(StrUtils.UTCDateStringFormat(messages.created)));
		}else {
			holder.mMessageTimeLayout.setVisibility(View.GONE);
		}		
		
		holder.mGoodsPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleted items stay on screen but do not open a detail page.
				if (!"deleted".equals(mData.get(position).item.status)) {
					Intent intent = new Intent(mContext, DetailActivity.class);
					intent.putExtra(DetailActivity.ITEM_ID_CODE, mData.get(position).item.itemId);
					mContext.startActivity(intent);
				} 
			}
		});
		
		holder.mPersonPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent profile = new Intent(mContext, AccountActivity.class);
				profile.putExtra("PROFILE_ID", mData.get(position).sender.id);
		        mContext.startActivity(profile);
			}
		});
		
		
		return view;
	}
	
	 @Override
	    public int getItemViewType(int position)
	    {
	        Messages entity = getItem(position);
	        
	        // Requires XCircleApplication.mCurrentUser to be set; it is read on every call.
	        int mCurrentUserId = XCircleApplication.mCurrentUser.userId;
	        
	        // The signed-in user's own messages get TO_MSG, and everyone else's get COME_MSG.
	        return mCurrentUserId == entity.sender.id ? TO_MSG : COME_MSG;
	    }

	    @Override
	    public int getViewTypeCount()
	    {
	        return 2;
	    }
	    
	    class ViewHolder {
			public ImageView mGoodsPic;
			public RoundImageView mPersonPic;
			public RelativeLayout mMessageTimeLayout;
			public TextView mMessageTime;
			public TextView mMessageContent;
			public TextView mPicCover;
			public RelativeLayout mGoodsLayout;
		}  
	    
	    /**
	     * The first message always shows its time. Later ones show it only if the gap exceeds
	     * 180000 ms: a previous message at 10:00:00 and this one at 10:03:00 gives exactly 180000,
	     * which hides it, while 10:03:01 shows it. A message dated before its predecessor gives a
	     * negative gap, which also hides it.
	     */
	    private boolean isShowTime(String time, int position) {
	    	boolean showTime = true;
	    	if (1 <= position) {
	    		Messages message = getItem(position - 1);
	    		if ((StrUtils.UTCDateStringFormat(time).getTime() - StrUtils.UTCDateStringFormat(message.created).getTime()) <= 3 * 60 * 1000) {
	    			showTime = false;
	    		} 
	    	}
	    	return showTime;
	    }
}
