/*
 * Stores the SDK's state in one private SharedPreferences file through a singleton. Every write
 * calls commit, which writes synchronously before returning. The methods that read a value and
 * then write it back are synchronized on the instance so that overlapping calls do not lose
 * entries.
 */
package com.pelvavia.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvavia.android.util.StrUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The push SDK's state, kept in the SharedPreferences file "com.pelvavia.android.push".
 * init(Context) must run before any other method.
 *
 * Failed geofence events are cached as one string: entries joined with "#", each entry's fields
 * joined with "&", field 0 being the time the entry was cached (the replay skips it).
 */
public class PushPreference {
    public static final String PRE_NAME = "com.pelvavia.android.push";

    private static final String KEY_APP_TOKEN = "app-token";
    private static final String KEY_TOKEN_FROM_GCM = "token-from-gcm";
    private static final String KEY_APP_CODE = "app-code";
    private static final String KEY_USER_VARS = "user-vars";
    private static final String KEY_NEW_USER = "new-user";
    private static final String KEY_GCM_BACKOFF = "gcm-backoff";
    private static final String KEY_UDID = "udid";
    private static final String KEY_LAST_LOCATION = "last-location";
    private static final String KEY_FAILED_REQUEST = "failed-request";

    private static PushPreference mInstance = null;
    /**
     * Stays null until init runs, and every accessor reads through it.
     */
    private SharedPreferences db = null;

    private PushPreference() {}

    public static synchronized PushPreference instance() {
        if (mInstance == null) {
            mInstance = new PushPreference();
        }
        return mInstance;
    }

    public void init(Context context) {
        // Using the application context keeps the preferences from holding on to an Activity.
        db = context.getApplicationContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
    }

    /** The registration token, "" when the device has none. */
    public String getAppToken() {
        return db.getString(KEY_APP_TOKEN, "");
    }

    public void setAppToken(String token, boolean fromGCM) {
        // Writing the token and its GCM flag in one commit keeps the two values consistent with
        // each other.
        db.edit().putString(KEY_APP_TOKEN, token).putBoolean(KEY_TOKEN_FROM_GCM, fromGCM).commit();
    }

    /** The app version code stored with the token, Integer.MIN_VALUE if none. */
    public int getCachedAppCode() {
        // Integer.MIN_VALUE serves as a marker for no stored code, so any real version code
        // compares as different.
        return db.getInt(KEY_APP_CODE, Integer.MIN_VALUE);
    }

    public void setCachedAppCode(int appCode) {
        db.edit().putInt(KEY_APP_CODE, appCode).commit();
    }

    public JSONObject getUserVars() {
        try {
            // Missing or unparsable stored vars are treated as an empty object.
            return new JSONObject(db.getString(KEY_USER_VARS, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Merges the given vars into the stored ones; a var given again takes the new value. */
    public synchronized void updateUserVars(JSONObject vars) {
        // The merge reads the stored vars and writes them all back in one step. If any key fails
        // to copy, nothing is written and the stored vars stay as they were.
        JSONObject stored = getUserVars();
        try {
            Iterator<String> keys = vars.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                stored.put(key, vars.get(key));
            }
        } catch (Exception e) {
            return;
        }
        db.edit().putString(KEY_USER_VARS, stored.toString()).commit();
    }

    public void setNewUser(boolean newUser) {
        db.edit().putBoolean(KEY_NEW_USER, newUser).commit();
    }

    public void setGCMRequestBackoff(int backoff) {
        db.edit().putInt(KEY_GCM_BACKOFF, backoff).commit();
    }

    public String getUdid() {
        return db.getString(KEY_UDID, "");
    }

    public void setUdid(String udid) {
        db.edit().putString(KEY_UDID, udid).commit();
    }

    public String getLastLocation() {
        return db.getString(KEY_LAST_LOCATION, "");
    }

    public void setLastLocation(String json) {
        db.edit().putString(KEY_LAST_LOCATION, json).commit();
    }

    /** Appends one failed geofence event (its fields in order) to the cache. */
    public synchronized void cacheFailedRequest(List<String> fields) {
        List<String> entry = new ArrayList<String>();
        // The time is prepended as field 0, which is the field the replay skips.
        entry.add(StrUtil.getUTCTimeString());
        entry.addAll(fields);
        String cached = getFailedRequest();
        // The first entry is stored by itself. Each later one is added after a "#", so two calls
        // give the first entry, "#", then the second.
        String all = StrUtil.isEmpty(cached) ? StrUtil.link(entry) : cached + "#" + StrUtil.link(entry);
        db.edit().putString(KEY_FAILED_REQUEST, all).commit();
    }

    /** The cached failed geofence events, "" when there are none. */
    public String getFailedRequest() {
        return db.getString(KEY_FAILED_REQUEST, "");
    }

    public synchronized void clearTriggeredGeofenceRequest() {
        // Removes the whole cache in one go, not just one entry.
        db.edit().remove(KEY_FAILED_REQUEST).commit();
    }
}
