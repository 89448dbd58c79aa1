/*
 * Stand-in for Xiaomi MiPush's MiPushClient (com.xiaomi.mipush.sdk), which can't be had here. There is no
 * MiPush service: it keeps the app's ids and alias and logs what MiPush would do.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static String appId;
    private static String appKey;
    private static String alias;

    public static void registerPush(Context context, String id, String key) {
        appId = id;
        appKey = key;
        // No registration result reaches any receiver here; MiPush reports it to the app's
        // PushMessageReceiver.
        Logger.log("registerPush " + id + " for " + context.getPackageName());
    }

    public static void setAlias(Context context, String newAlias, String category) {
        alias = newAlias;
        Logger.log("setAlias " + newAlias);
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAlias() {
        return alias;
    }
}
