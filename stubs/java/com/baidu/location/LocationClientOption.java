package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption (not served). Only the GPS switch and the
 * scan span matter to the stand-in client; the coordinate type is kept but no conversion is made.
 */
public class LocationClientOption {
    boolean mOpenGps;
    String mCoorType;
    int mScanSpan;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }
}
