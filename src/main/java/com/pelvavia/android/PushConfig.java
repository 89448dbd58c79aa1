/*
 * Reads the push settings once from the assets file into a shared singleton, then serves each key
 * trimmed, with an empty string for a missing one. init must succeed before the getters mean
 * anything. Until then they all return "" and the flags are false. The app version comes from
 * setAppVersion when one was given, and otherwise from the installed package.
 */
package com.pelvavia.android;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.pelvavia.android.log.LogUtil;
import com.pelvavia.android.service.PushService;
import com.pelvavia.android.util.StrUtil;

import java.io.InputStream;
import java.util.Properties;

/**
 * The push configuration the app ships in its assets file "pelvavia-push.properties":
 * <pre>
 * appId, appKey                    the app's ids at the push server (required)
 * service                          the push channel: "tps" (the push server's own), "mipush" or "gcm"
 * appIntentService                 the app's CoreMsgIntentService that gets registrations, messages
 *                                  and geofence events (required)
 * notificationIntentService        the app's NotificationIntentService that gets logins and
 *                                  locations (required)
 * locationEnable                   "true" turns on location and geofences
 * miPushAppId, miPushAppKey        the app's MiPush ids, for service=mipush
 * gcmProjectId                     the GCM sender id, for service=gcm
 * </pre>
 */
public class PushConfig {
    public static final String CONFIG_FILE = "pelvavia-push.properties";

    private static PushConfig mInstance = null;

    private Properties mProperties = new Properties();
    private String mAppVersion = null;

    private PushConfig() {}

    public static synchronized PushConfig instance() {
        if (mInstance == null) {
            mInstance = new PushConfig();
        }
        return mInstance;
    }

    /**
     * Loads the assets file.
     *
     * @return false when the file is missing or lacks a required key
     */
    public boolean init(Context context) {
        // The file is read into a fresh Properties object. A failed read therefore leaves the
        // previously loaded settings in place.
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            properties.load(in);
            in.close();
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.push.config", "Cannot read assets/" + CONFIG_FILE, e);
            return false;
        }
        // The new settings are installed before the required keys are checked, so even when init
        // returns false the values that were read are kept.
        mProperties = properties;
        String[] required = {"appId", "appKey", "appIntentService", "notificationIntentService"};
        for (String key : required) {
            // Values are trimmed through get, so a key holding only spaces counts as missing.
            if (StrUtil.isEmpty(get(key))) {
                LogUtil.error("com.pelvavia.android.push.config", "assets/" + CONFIG_FILE + " lacks " + key);
                return false;
            }
        }
        return true;
    }

    private String get(String key) {
        String value = mProperties.getProperty(key);
        // Every getter goes through here, so callers never receive null, only "" for an absent
        // key.
        return value == null ? "" : value.trim();
    }

    public String getAppId() {
        return get("appId");
    }

    public String getAppKey() {
        return get("appKey");
    }

    /** The push channel, sent to the server as "service". */
    public String getServiceString() {
        return get("service");
    }

    public boolean isTPSService() {
        return "tps".equals(getServiceString());
    }

    public boolean isMiPushService() {
        // The MiPush channel counts as selected only when both of its ids are also present.
        return "mipush".equals(getServiceString()) && !StrUtil.isEmpty(getMiPushAppId())
                && !StrUtil.isEmpty(getMiPushAppKey());
    }

    public String getMiPushAppId() {
        return get("miPushAppId");
    }

    public String getMiPushAppKey() {
        return get("miPushAppKey");
    }

    public String getGCMProjectID() {
        return get("gcmProjectId");
    }

    /** The PushService's action, which RegisterManager requires to be the class name. */
    public String getServiceAction() {
        return PushService.class.getName();
    }

    public String getAppIntentServicePath() {
        return get("appIntentService");
    }

    public String getNotificationIntentServicePath() {
        return get("notificationIntentService");
    }

    public boolean getLocationEnable() {
        // parseBoolean accepts only "true", ignoring case. Any other value, or a missing key,
        // leaves location off.
        return Boolean.parseBoolean(get("locationEnable"));
    }

    /** Set by PushManager.setPushAppVersion; overrides the package's versionName. */
    public void setAppVersion(String version) {
        mAppVersion = version;
    }

    public String getAppVersion(Context context) {
        // A version set through setAppVersion wins over the package's versionName. An empty string
        // counts as not set.
        if (!StrUtil.isEmpty(mAppVersion)) {
            return mAppVersion;
        }
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /** The package's versionCode, or 0 if it can't be read. */
    public int getAppCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Any failure, including a package-name lookup that throws, is logged and returned as null, so
     * callers fall back to "" or 0.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.push.config", "Cannot read the package info", e);
            return null;
        }
    }
}
