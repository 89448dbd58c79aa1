package com.tencent.mapsdk.raster.model;

/**
 * Stand-in for the Tencent map SDK's GeoPoint (not served): a point in micro-degrees
 * (31.22 degrees = 31220000).
 */
public class GeoPoint {
    private final int mLatitudeE6;
    private final int mLongitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        mLatitudeE6 = latitudeE6;
        mLongitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return mLatitudeE6;
    }

    public int getLongitudeE6() {
        return mLongitudeE6;
    }
}
