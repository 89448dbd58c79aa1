/*
 * Feeds a sticky-header list in which each row shows two items side by side: row n holds items 2n
 * and 2n+1. Each cell shows the item's first large thumbnail and a tag when the item's status is
 * "archived", and tapping a cell opens DetailActivity for that item. A single sticky header holds
 * two tabs that call back into AccountActivity to switch between active and archived items, and
 * its highlight is restored from the activity's mStatus each time it is built.
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briralix.fleetadsdk.cache.BitmapManager;
import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.account.AccountActivity;
import com.dorsarel.sharecircle.activity.detail.DetailActivity;
import com.dorsarel.sharecircle.model.Item;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AccountAdapter extends BaseAdapter implements StickyListHeadersAdapter
{
	private ArrayList<Item> mDataList;
	private AccountActivity mContext;
	/**
	 * Item status for which the tag overlay is shown; the comparison is exact and case-sensitive.
	 */
	private static final String STATUS = "archived";
	
	public AccountAdapter(AccountActivity context){
		mContext = context;
		
	}
	
	public void setDataList(ArrayList<Item> mDataList) {
		this.mDataList = mDataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Two items per row, rounded up: 5 items give round(2.5) = 3 rows, and 4 give 2. A null or
		// empty list still reports one row.
		int count = mDataList == null ? 0: Math.round(mDataList.size()/2f);
		return count == 0 ? 1: count;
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
		// A new row is inflated on every call and convertView is ignored, so no visibility or
		// listener carries over from a recycled row.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.view_account_item, null);
		
		LinearLayout titleContainer = (LinearLayout) convertView.findViewById(R.id.account_list_title_container);
		ImageView image1 = (ImageView) convertView.findViewById(R.id.account_item_image1);
		ImageView image2 = (ImageView) convertView.findViewById(R.id.account_item_image2);
		
		ImageView tag1 = (ImageView) convertView.findViewById(R.id.account_item_tag1);
		ImageView tag2 = (ImageView) convertView.findViewById(R.id.account_item_tag2);
		
		// Everything starts hidden, so the placeholder row shown for empty data, and the missing
		// right cell of an odd last row, draw nothing.
		image1.setVisibility(View.INVISIBLE);
		image2.setVisibility(View.INVISIBLE);
		tag1.setVisibility(View.INVISIBLE);
		tag2.setVisibility(View.INVISIBLE);
		
		// The row is filled only when its left item exists; the placeholder row skips all of this,
		// including the click listeners.
		if(mDataList != null && mDataList.size() > position * 2){
			if(position == 0){
				// The first row gets no top spacing, and later rows get 20 dp converted to pixels
				// by the screen density.
				titleContainer.getLayoutParams().height= (int)(0f * XCircleApplication.density);
			}else{
				titleContainer.getLayoutParams().height = (int)(20f * XCircleApplication.density);
			}
			
			if(mDataList.get(position * 2).pics != null && mDataList.get(position * 2).pics.size() > 0){
				image1.setVisibility(View.VISIBLE);
				BitmapManager.from(mContext).displayImage(image1, mDataList.get(position * 2).pics.get(0).thumbnailLarge, -1);
				String status = mDataList.get(position * 2).status;
				if(!StrUtils.isEmpty(status) && status.equals(STATUS)){
					tag1.setVisibility(View.VISIBLE);
				}else{
					tag1.setVisibility(View.INVISIBLE);
				}
			}else{
				image1.setVisibility(View.INVISIBLE);
				tag1.setVisibility(View.INVISIBLE);
			}
			
			// The right cell exists only when index 2n+1 is in range. With 5 items, row 2 holds
			// index 4 alone.
			if(position * 2 + 1 < mDataList.size()){
				if(mDataList.get(position * 2 + 1).pics != null && mDataList.get(position * 2 + 1).pics.size() > 0){
					image2.setVisibility(View.VISIBLE);
					BitmapManager.from(mContext).displayImage(image2, mDataList.get(position * 2 + 1).pics.get(0).thumbnailLarge, -1);
					String status = mDataList.get(position * 2 + 1).status;
					if(!StrUtils.isEmpty(status) && status.equals(STATUS)){
						tag2.setVisibility(View.VISIBLE);
					}else{
						tag2.setVisibility(View.INVISIBLE);
					}
				}else{
					image2.setVisibility(View.INVISIBLE);
					tag2.setVisibility(View.INVISIBLE);
				}
			}else{
				image2.setVisibility(View.INVISIBLE);
				tag2.setVisibility(View.INVISIBLE);
			}
			

	
			// The account_empty view is shown only on the last row.
			if((position + 1) == getCount()){
				convertView.findViewById(R.id.account_empty).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.account_empty).setVisibility(View.GONE);
			}

			// The index is recomputed from mDataList at click time. Any exception while building
			// or starting the intent is caught and ignored, so the tap then does nothing.
			image1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
		        		Intent intent = new Intent(mContext, DetailActivity.class);
						intent.putExtra(DetailActivity.ITEM_ID_CODE, mDataList.get(position*2).itemId);
			        	mContext.startActivity(intent);
		        	}catch(Exception e){
		        		
		        	}
				}
			});
			image2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
		        		Intent intent = new Intent(mContext, DetailActivity.class);
						intent.putExtra(DetailActivity.ITEM_ID_CODE, mDataList.get(position*2+1).itemId);
			        	mContext.startActivity(intent);
		        	}catch(Exception e){
		        		
		        	}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * The header is inflated fresh on every call. Each tab click tells the activity to switch,
	 * then restyles both tabs at once instead of waiting for a rebuild.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.sticky_header, parent, false);
		final TextView left = (TextView)convertView.findViewById(R.id.profile_tab_left);
		final ImageView left_arrow = (ImageView) convertView.findViewById(R.id.profile_tab_arrow_left);
		final TextView right = (TextView)convertView.findViewById(R.id.profile_tab_right);
		final ImageView right_arrow = (ImageView) convertView.findViewById(R.id.profile_tab_arrow_right);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.changeTabToActive();
				left.setTextColor(mContext.getResources().getColor(R.color.theme_color));
				// The unselected tab gets this fixed colour, while the selected one takes
				// theme_color.
				right.setTextColor(0xff999999);
				left_arrow.setVisibility(View.VISIBLE);
				right_arrow.setVisibility(View.INVISIBLE);
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.changeTabToArchived();
				right.setTextColor(mContext.getResources().getColor(R.color.theme_color));
				left.setTextColor(0xff999999);
				right_arrow.setVisibility(View.VISIBLE);
				left_arrow.setVisibility(View.INVISIBLE);
			}
		});
		// Restores the highlight from the activity's current tab. Any other status leaves the
		// colours and arrows as the layout defines them.
		switch(mContext.mStatus){
		case AccountActivity.STATUS_ACTIVE:
			left.setTextColor(mContext.getResources().getColor(R.color.theme_color));
			right.setTextColor(0xff999999);
			left_arrow.setVisibility(View.VISIBLE);
			right_arrow.setVisibility(View.INVISIBLE);
			break;
		case AccountActivity.STATUS_ARCHIVED:
			right.setTextColor(mContext.getResources().getColor(R.color.theme_color));
			left.setTextColor(0xff999999);
			right_arrow.setVisibility(View.VISIBLE);
			left_arrow.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}

		return convertView;
	}
	
	@Override
	public long getHeaderId(int position) {
		// Every row returns the same header id, so the whole list shares one sticky header.
		return 0;
	}
	
}
