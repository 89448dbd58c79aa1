/*
 * Builds the JSON bodies and query strings for the push SDK's HTTP requests, and decides how the
 * push service reacts to a server ack code. The parameter builders read the token, UDID and app
 * version from RegisterManager and PushConfig. If a step throws, they log it and return whatever
 * fields were already set. processAckCode turns a code into a delayed restart, a registration
 * reset, or a full shutdown that also disables the broadcast receiver. It returns false whenever
 * it restarts or shuts down, and true otherwise, including after a caught exception.
 */
package com.pelvavia.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pelvavia.android.PushConfig;
import com.pelvavia.android.PushManager;
import com.pelvavia.android.broadcast.PushBroadcastReceiver;
import com.pelvavia.android.log.LogUtil;
import com.pelvavia.android.register.RegisterManager;
import com.pelvavia.android.service.PushService;
import com.pelvavia.android.xgcm.XgcmManager;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ack codes compared in processAckCode. Only 1, 301, 302, 104, 500 and 503 have their own
 * branches; every other positive code, such as 101, 102, 303, 304 and 105, takes the generic
 * shutdown branch.
 */
public class HttpUtil {
    public static final int ACKCODE_SUCCESS = 0;

    public static final int ACKCODE_SERVER_INNER_ERROR = 1;

    public static final int ACKCODE_NO_AVAILABLE_CONNECTOR = 301;

    public static final int ACKCODE_CURRENT_CONNECTOR_UNAVAILABLE = 302;

    public static final int ACKCODE_INVALID_REQUEST = 101;

    public static final int ACKCODE_INVALID_APP = 102;

    public static final int ACKCODE_INVALID_APIKEY = 303;

    public static final int ACKCODE_INVALID_SIGH = 304;

    public static final int ACKCODE_INVALID_DEVICE = 104;

    public static final int ACKCODE_INVALID_PLATFORM = 105;

    public static final int ACKCODE_SERVER_ERROR_V2 = 500;

    public static final int ACKCODE_SERVICE_UNAVAILABLE_V2 = 503;

    /**
     * Returns the login body as a JSON string rather than a JSONObject. Because every put sits in
     * one try block, a failure partway returns only the fields added before it.
     */
    public static String getLoginParams(String registerID, String service) {
        JSONObject paramsObject = new JSONObject();
        try {
            paramsObject.put("service",
                    service);
            String udid = RegisterManager.generateUDID(PushManager
                    .getApplicationContext());
            paramsObject.put("udid",
                    udid);
            paramsObject.put("appVersion",
                    PushConfig.instance().getAppVersion(
                            PushManager.getApplicationContext()));
            paramsObject.put("sdkVersion",
                    "2.2.0");
            paramsObject.put("osName",
                    "Android");
            paramsObject
                    .put("deviceName",
                            HttpParams.deviceNameDefaultValue);

            // regId is sent only for a registration id that StrUtil.isEmpty rejects as empty, so a
            // first login carries no regId key at all.
            if (!StrUtil.isEmpty(registerID)) {
                paramsObject.put("regId",
                        registerID);
            }
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.http",
                    "getRegisterDeviceParamsObject", e);
        }

        String paramStr = paramsObject.toString();

        return paramStr;
    }

    public static JSONArray getRegisterTagParams(List<String> tagList) {
        JSONArray paramsObject = new JSONArray();
        try {
            // Tags keep their list order. A null tagList throws a NullPointerException on size(),
            // which the catch below logs, so the caller gets an empty array.
            for (int i = 0; i < tagList.size(); i++) {
                String tag = tagList.get(i);
                paramsObject.put(tag);
            }
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.http",
                    "getRegisterTagParamsObject", e);
        }

        return paramsObject;
    }

    public static JSONObject getMessageClicksParams(String messageNid, String registerID) {
        JSONObject paramsObject = new JSONObject();
        try {
            paramsObject.put("token", RegisterManager.getToken());
            paramsObject.put("messageNid", messageNid);
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.http",
                    "getMessageClicksParams", e);
        }
        return paramsObject;
    }

    public static JSONObject getLocationParams(JSONArray locations) {
        JSONObject paramsObject = new JSONObject();
        try {
            // The token is stored under the key appIds and paired with the caller's locations
            // array as given.
            paramsObject.put("appIds", RegisterManager.getToken());
            paramsObject.put("locations", locations);
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.http",
                    "getLocationParams", e);
        }
        return paramsObject;
    }

    public static JSONObject getGeoFenceEventParams(String type, String locationString, String fenceId) {
        JSONObject paramsObject = new JSONObject();
        try {
            paramsObject.put("type", type);
            paramsObject.put("token", RegisterManager.getToken());
            paramsObject.put("location", locationString);
            paramsObject.put("geoFenceId", fenceId);
            // Stamps the event with the device's current time, formatted by
            // StrUtil.getTimeStringISO8601.
            paramsObject.put("at", StrUtil.getTimeStringISO8601(new Date()));
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.http",
                    "getLocationParams", e);
        }
        return paramsObject;
    }

    public static JSONObject getGeofenceTriggerParams() {
        JSONObject paramsObject = new JSONObject();
        try {
            paramsObject.put("token", RegisterManager.getToken());
            paramsObject.put("service",
                    PushConfig.instance().getServiceString());
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.http",
                    "getLocationParams", e);
        }
        return paramsObject;
    }

    /**
     * Joins every key as key=value with '&' in the JSONObject's own iteration order, with no URL
     * encoding. getString throws JSONException for a key with no value, and that exception reaches
     * the caller.
     */
    public static String generateQuery(JSONObject object) throws JSONException {
        @SuppressWarnings("rawtypes")
        Iterator keys = object.keys();
        String query = "";
        while (keys.hasNext()) {
            String key = (String) keys.next();
            query += key + "=" + object.getString(key) + "&";
        }
        int index = query.length() - 1;

        // If the json string is empty, trimming the last '&' should be ignored.
        if (index <= 0) {
            index = 0;
        }
        // For {"a":"1"} the loop builds "a=1&", index is 3, and the result is "a=1". For an empty
        // object index is clamped from -1 to 0, giving "".
        query = query.substring(0, index);

        return query;
    }

    /**
     * The TreeMap sorts the keys, so the output is stable: {b=2, a=1} becomes "a=1&b=2". A null
     * value is written as the text "null" by string concatenation.
     */
    public static String getParamsString(TreeMap<String, String> paramsMap) {
        StringBuilder differentStrBuilder = new StringBuilder();
        Iterator<String> iterator = paramsMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            differentStrBuilder.append(key + "=" + paramsMap.get(key) + "&");
        }
        // Trim the trailing '&' only when there is one.
        if (differentStrBuilder.length() > 0) {
            differentStrBuilder.deleteCharAt(differentStrBuilder.length() - 1);
        }
        return differentStrBuilder.toString();
    }

    /**
     * @param ackCode
     * @param context
     * @return true: 不中断服务， false：中断服务
     */
    public static boolean processAckCode(int ackCode, Context context) {
        // The specific codes must be tested before the generic ackCode > 0 branch. Otherwise
        // recoverable codes such as 1 or 302 would fall into the shutdown path.
        try {
            if (ackCode == HttpUtil.ACKCODE_SERVER_INNER_ERROR) {
                LogUtil.error("com.pelvavia.android.push.pushservice",
                        "server inner error " + ackCode + " , sleep 10 minutes.");
                // 600 is the delay the log message calls ten minutes; the 3600 below is called one
                // hour.
                PushManager.restartPushServiceAfter(context, 600);
                return false;
            } else if (ackCode == HttpUtil.ACKCODE_NO_AVAILABLE_CONNECTOR
                    || ackCode == HttpUtil.ACKCODE_SERVER_ERROR_V2
                    || ackCode == HttpUtil.ACKCODE_SERVICE_UNAVAILABLE_V2) {
                LogUtil.error("com.pelvavia.android.push.pushservice",
                        "no available connector server " + ackCode + " , sleep 1 hour.");
                PushManager.restartPushServiceAfter(context, 3600);
                return false;
            } else if (ackCode == HttpUtil.ACKCODE_CURRENT_CONNECTOR_UNAVAILABLE) { // 需立即重新连接Connector Server
                PushManager.restartPushServiceAfter(context, 10);
                LogUtil.error("com.pelvavia.android.push.pushservice",
                        "current connector server is not available, change another one.");
                return false;
            } else if (ackCode == HttpUtil.ACKCODE_INVALID_DEVICE) {
                LogUtil.error("com.pelvavia.android.push.pushservice",
                        "invalid token, send request again and get a new one, clear local cache.");
                // The stored registration is cleared before the short restart, so the restarted
                // service has no cached token and must request a new one.
                RegisterManager.clearRegistrationId(false);
                PushManager.restartPushServiceAfter(context, 10);
                return false;
            } else if (ackCode > HttpUtil.ACKCODE_SUCCESS) {
                LogUtil.error("com.pelvavia.android.push.pushservice",
                        "client request error " + ackCode + " , close service");
                XgcmManager.instance().mEnabled = false;

                // Close push service
                if (context != null) {
                    Intent intent = new Intent(context, PushService.class);
                    // The stop intent sets the same service action from PushConfig, so it targets
                    // the PushService instance the SDK runs.
                    intent.setAction(PushConfig.instance().getServiceAction());
                    context.stopService(intent);
                }

                // Disable the boot receiver
                ComponentName thisReceiver = new ComponentName(context, PushBroadcastReceiver.class);
                PackageManager packageManager = context.getPackageManager();
                int enabledSetting = packageManager.getComponentEnabledSetting(thisReceiver);
                // The current state is read first, so setComponentEnabledSetting is only called
                // when the receiver is not already disabled. DONT_KILL_APP keeps the app process
                // alive while the component state changes.
                if (enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    packageManager.setComponentEnabledSetting(thisReceiver,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                }

                return false;
            } else {
                // 继续连接，连当前的 Connector Server
            }
        } catch (Exception e) {
            // A thrown exception is only logged, and control falls through to return true, so the
            // caller keeps the connection going.
            LogUtil.error("com.pelvavia.android.http", "error with ack:" + ackCode, e);
        }

        // Reached for zero, for negative codes that match no branch, and after a caught exception.
        return true;
    }
}
