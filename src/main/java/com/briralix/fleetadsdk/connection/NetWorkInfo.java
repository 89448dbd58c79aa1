/*
 * Reports whether the device has a connected active network, reaching the connectivity service
 * through the application Context from BaseApplication.
 */
package com.briralix.fleetadsdk.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briralix.fleetadsdk.BaseApplication;
import com.briralix.fleetadsdk.lib.utils.Logger;

public class NetWorkInfo {

    private static ConnectivityManager connMan(){
        return (ConnectivityManager) BaseApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns null both when the connectivity service is unavailable (logged) and when there is no
     * active network; isAvailable treats both as false.
     */
    private static NetworkInfo info(){
        ConnectivityManager connMan = connMan();
        NetworkInfo info = null;
        if(connMan != null){
            info = connMan.getActiveNetworkInfo();
        } else {
            Logger.error("Http", "Error fetching network info.");
        }
        
        return info;
    }

    public static boolean isAvailable(){
        NetworkInfo info = info();
        return (info == null) ? false : info.isConnected();
    }

}
