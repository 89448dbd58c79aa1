/*
 * Builds every endpoint from the base, which is read again on each call, so a system property set
 * at runtime redirects later requests. Device-scoped paths put the token straight into the path.
 */
package com.pelvavia.android.util;

import android.os.Build;

/**
 * The push server's endpoints. The server address comes from the system property
 * "pelvavia.push.url", whose default is the production server.
 */
public final class HttpParams {
    public static final String SERVER_URL_PROPERTY = "pelvavia.push.url";
    public static final String SERVER_URL_DEFAULT = "https://push.pelvavia.example/api/v1";

    /** Sent as "deviceName" when the device registers. */
    public static String deviceNameDefaultValue = Build.MODEL;

    private HttpParams() {}

    private static String base() {
        return System.getProperty(SERVER_URL_PROPERTY, SERVER_URL_DEFAULT);
    }

    public static String getDevicesUrl() {
        return base() + "/devices";
    }

    public static String getTagsUrl(String token) {
        // The token is inserted unescaped, so token abc gives the base followed by
        // /devices/abc/tags.
        return getDevicesUrl() + "/" + token + "/tags";
    }

    public static String getUserVarUrl(String token) {
        return getDevicesUrl() + "/" + token + "/userVars";
    }

    public static String getLocationsUrl(String token) {
        return getDevicesUrl() + "/" + token + "/locations";
    }

    public static String getGeofencesUrl() {
        return base() + "/geofences";
    }

    public static String generateGeoFenceEventUrl(String triggerId) {
        // The trigger id, such as the first part of a fence key, names the geofence whose events
        // are posted.
        return getGeofencesUrl() + "/" + triggerId + "/events";
    }

    public static String getMessageClickUrl() {
        return base() + "/messages/clicks";
    }
}
