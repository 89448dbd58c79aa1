/*
 * Answers whether the device has a connected active network and whether that network is Wi-Fi.
 * Both checks treat a missing ConnectivityManager or no active network as not connected.
 */
package com.pelvavia.android.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the device's active network from the ConnectivityManager.
 */
public final class NetworkStatus {

    private NetworkStatus() {}

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedAsWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A Wi-Fi network that is present but still connecting gives false, since isConnected is
        // checked first.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
