/*
 * Adapts a list of Address objects for a ListView. getCount treats a null list as empty, each row
 * reuses or inflates the item layout, and the row's text falls back from fullAddress to address.
 * Item ids are just positions.
 */
package com.dorsarel.sharecircle.activity.publish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.model.Address;

import java.util.List;

/**
 * One row per address of the user, showing the full address (or the short one when there is no full one).
 */
public class AddressListviewAdapter extends BaseAdapter {
    private Context mContext;
    private List<Address> mAddresses;

    public AddressListviewAdapter(Context context, List<Address> addresses) {
        mContext = context;
        mAddresses = addresses;
    }

    @Override
    public int getCount() {
        return mAddresses == null ? 0 : mAddresses.size();
    }

    @Override
    public Address getItem(int position) {
        // The list only asks for positions below getCount, so a null list is never indexed from
        // getView.
        return mAddresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the root layout params of the item layout are not
            // applied; recycled rows skip this step.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_up_window_address_listview_item, null);
        }
        Address address = getItem(position);
        // A null or empty fullAddress falls back to the short address field.
        String text = address.fullAddress != null && address.fullAddress.length() > 0 ? address.fullAddress : address.address;
        ((TextView) convertView.findViewById(R.id.listview_address_tv)).setText(text);
        return convertView;
    }
}
