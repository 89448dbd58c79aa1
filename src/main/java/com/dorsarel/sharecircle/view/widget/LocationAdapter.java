/*
 * Serves the names of a list of locations as wheel items. A null list behaves as an empty wheel.
 */
package com.dorsarel.sharecircle.view.widget;

import com.dorsarel.sharecircle.model.Location;

import java.util.List;

/**
 * Wheel items: the names of the locations.
 */
public class LocationAdapter implements WheelAdapter {
    private final List<Location> mLocations;

    public LocationAdapter(List<Location> locations) {
        mLocations = locations;
    }

    @Override
    public int getItemsCount() {
        return mLocations == null ? 0 : mLocations.size();
    }

    @Override
    public String getItem(int index) {
        // An out-of-range index gives null instead of throwing; WheelView skips drawing null
        // items.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return mLocations.get(index).name;
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        // Rescans every name on each call. Null names count as length 0.
        for (int i = 0; i < getItemsCount(); i++) {
            String name = getItem(i);
            if (name != null && name.length() > max) {
                max = name.length();
            }
        }
        return max;
    }
}
