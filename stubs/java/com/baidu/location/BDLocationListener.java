package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (not served).
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
