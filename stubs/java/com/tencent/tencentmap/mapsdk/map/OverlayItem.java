package com.tencent.tencentmap.mapsdk.map;

import android.graphics.drawable.Drawable;

import com.tencent.mapsdk.raster.model.GeoPoint;

/**
 * Stand-in for the Tencent map SDK's OverlayItem (not served): a point with a title, a snippet and a
 * marker drawable, draggable when set so.
 */
public class OverlayItem {
    final GeoPoint mPoint;
    final String mTitle;
    final String mSnippet;
    final Drawable mMarker;
    boolean mDragable;

    public OverlayItem(GeoPoint point, String title, String snippet, Drawable marker) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
        mMarker = marker;
    }

    public void setDragable(boolean dragable) {
        mDragable = dragable;
    }
}
