package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK's TencentLocation (not served): one position fix.
 */
public interface TencentLocation {
    int ERROR_OK = 0;

    double getLatitude();

    double getLongitude();

    /** The fix's street address; the stand-in has none, so it is empty. */
    String getAddress();
}
