package com.tencent.mapsdk.raster.model;

/**
 * Stand-in for the Tencent map SDK's LatLng (not served): a point in degrees.
 */
public class LatLng {
    private final double mLatitude;
    private final double mLongitude;

    public LatLng(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
