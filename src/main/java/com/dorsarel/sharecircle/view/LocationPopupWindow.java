/*
 * Shows the given addresses in a full-width, focusable popup list and keeps the one the user taps.
 * A tap stores addresseList.get(position) and dismisses the popup. getUserAddress returns null
 * before any tap and the last tapped address after one.
 */
package com.dorsarel.sharecircle.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.publish.AddressListviewAdapter;
import com.dorsarel.sharecircle.model.Address;

import java.util.List;

public class LocationPopupWindow extends PopupWindow {
    private ListView mListView;
    private AddressListviewAdapter mAddressListviewAdapter;

    private Address userAddress;

    public LocationPopupWindow(Context context, final List<Address> addresseList) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_up_window_location, null);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup holds input focus while it is shown.
        setFocusable(true);

        mListView = (ListView) view.findViewById(R.id.address_listview);
        // One list backs both the adapter and the click handler, so positions line up.
        mAddressListviewAdapter = new AddressListviewAdapter(context, addresseList);
        mListView.setAdapter(mAddressListviewAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setAddress(addresseList.get(position));
                dismiss();
            }
        });
    }

    private void setAddress(Address address) {
        userAddress = address;
    }

    public Address getUserAddress() {
        return userAddress;
    }
}
