/*
 * Lists a user's saved addresses, each with a city and district label and, outside selection mode,
 * a mark showing the primary address. Tapping the mark sends setPrimaryAddress to the server. On
 * an OK result, the current user's address is updated and markIndex is set on the UI thread, which
 * redraws every row. Until a row is marked locally, each address's own isPrimary flag decides
 * whether it is checked; afterwards only markIndex decides.
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.model.Address;
import com.dorsarel.sharecircle.model.Location;

import java.util.ArrayList;

public class MyAddressAdapter extends BaseAdapter {
    private ArrayList<Address> mDataList;
    private Activity mContext;
    /**
     * Position marked primary in this session; -1 means none yet, so each row falls back to its
     * own isPrimary flag.
     */
    private int markIndex = -1;
    /**
     * When true, the mark is hidden in every row.
     */
    private boolean isSelectAddress = false;

    public MyAddressAdapter(Activity ctx) {
        mContext = ctx;
    }

    public ArrayList<Address> getmDataList() {
        return mDataList;
    }

    public void setDataList(ArrayList<Address> mDataList) {
        this.mDataList = mDataList;
        notifyDataSetChanged();
    }

    private void setPrimaryAddress(int position) {
        markIndex = position;
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the change shows only on the next redraw, for example
     * after setDataList.
     */
    public void setStatus(boolean status) {
        isSelectAddress = status;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Address getItem(int position) {
        return (Address) (mDataList == null ? 0 : mDataList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_myaddress_item, null);
            holder = new ViewHolder();

            holder.mAddressLevle = (TextView) convertView.findViewById(R.id.address_levle);
            holder.mAddressName = (TextView) convertView.findViewById(R.id.address_name);
            holder.mBtnImage = (TextView) convertView.findViewById(R.id.mark_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mAddressName.setText(getItem(position).address);
        // The address's locationId names a district in the local cache, and that district's
        // parentId names the city.
        Location district = DBCache.getInstance().getLocation(getItem(position).locationId);
        Location city = DBCache.getInstance().getLocation(district.parentId);

        // With both names, the label is "city district". Without a city or a city name, only the
        // district name is shown, and with no district name the label is cleared.
        if (city != null && !StrUtils.isEmpty(district.name) && !StrUtils.isEmpty(city.name)) {
            holder.mAddressLevle.setText(city.name + " " + district.name);
        } else if (!StrUtils.isEmpty(district.name)) {
            holder.mAddressLevle.setText(district.name);
        } else {
            holder.mAddressLevle.setText("");
        }

        if (isSelectAddress) {
            holder.mBtnImage.setVisibility(View.GONE);
        } else {
            holder.mBtnImage.setVisibility(View.VISIBLE);
            
            Drawable drawable;
            // A locally marked row wins: once markIndex is set, every other row is shown unchecked
            // even if its data still says isPrimary.
            if (markIndex == position) {
                holder.mBtnImage.setTextColor(mContext.getResources().getColor(R.color.search_submit));
                drawable = mContext.getResources().getDrawable(R.drawable.check);
            } else {
                if (markIndex == -1) {
                    if (getItem(position).isPrimary) {
                        holder.mBtnImage.setTextColor(mContext.getResources().getColor(R.color.search_submit));
                        drawable = mContext.getResources().getDrawable(R.drawable.check);
                    } else {
                        holder.mBtnImage.setTextColor(mContext.getResources().getColor(R.color.comment_time));
                        drawable = mContext.getResources().getDrawable(R.drawable.check_mark);
                    }
                } else {
                    holder.mBtnImage.setTextColor(mContext.getResources().getColor(R.color.comment_time));
                    drawable = mContext.getResources().getDrawable(R.drawable.check_mark);
                }
            }

            // setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized
            // to its minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.mBtnImage.setCompoundDrawables(drawable, null, null, null);
        }
        
        // The listener is set even when the mark is hidden; it captures position and looks up the
        // address again when tapped.
        holder.mBtnImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                APIConnectionManager.setPrimaryAddress(getItem(position).addressId, new APIConnectionManager.ConnectionHandler() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
                        if(result == APIConnectionManager.ConnectionResult.OK) {
                            XCircleApplication.mCurrentUser.address = getItem(position).address;
                            // setPrimaryAddress calls notifyDataSetChanged, which must run on the
                            // UI thread, so it is posted there; any result other than OK leaves
                            // the marks unchanged.
                            mContext.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    setPrimaryAddress(position);
                                }
                            });
                        }

                    }
                });
            }
        });
        
        return convertView;
    }

    class ViewHolder {
        public TextView mAddressName;
        public TextView mAddressLevle;
        public TextView mBtnImage;
    }

}
