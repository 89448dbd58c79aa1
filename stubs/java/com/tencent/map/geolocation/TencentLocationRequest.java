package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK's request (not served): how often updates come.
 */
public class TencentLocationRequest {
    private long mInterval = 10000;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        mInterval = interval;
        return this;
    }

    long getInterval() {
        return mInterval;
    }
}
