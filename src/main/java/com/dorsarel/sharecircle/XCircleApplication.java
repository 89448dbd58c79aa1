/*
 * onCreate starts the shared services: the main-context controller, a three-thread executor, the
 * temp image folder, the saved profile and location, the density, the push-register handler, and
 * the analytics and push SDKs. After that the class serves as a static store that every screen
 * reads. Small values go through getPreferences, one private SharedPreferences file, and every
 * write is committed before it returns. Objects go through writeObject and readObject, which
 * serialize one file per key in the files folder and turn any failure into a log line and, on
 * reading, a null. restoreCurrentProfile, saveCurrentProfile and removeCurrentProfile keep
 * mCurrentUser and its saved JSON in step.
 */
package com.dorsarel.sharecircle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.briralix.analytics.AeAgent;
import com.briralix.fleetadsdk.BaseApplication;
import com.dorsarel.sharecircle.activity.MainContext;
import com.dorsarel.sharecircle.activity.publish.PublishData;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.model.Category;
import com.dorsarel.sharecircle.model.Circle;
import com.dorsarel.sharecircle.model.Profile;
import com.dorsarel.sharecircle.util.EventHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvavia.android.PushManager;
import com.pelvavia.android.PushPreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's Application: the state every screen shares (signed-in user, location, screen size, circles)
 * and the app's local storage. Settings, the session cookie, the signed-in profile and the followed
 * categories are kept in the SharedPreferences file "sharecircle"; saved objects and the publish draft
 * are serialized to files in the app's files folder.
 */
public class XCircleApplication extends BaseApplication {
    private static final String TAG = "XCircleApplication";
    private static final String PREFS_NAME = "sharecircle";
    private static final String KEY_COOKIE = "KEY_COOKIE";
    private static final String KEY_DENSITY = "KEY_DENSITY";
    private static final String KEY_CURRENT_PROFILE = "KEY_CURRENT_PROFILE";
    private static final String KEY_PRIVATE_CATEGORY = "KEY_PRIVATE_CATEGORY";
    private static final String KEY_DEVICE_TOKEN = "KEY_DEVICE_TOKEN";
    private static final String KEY_API_CACHE = "API_CACHE_";
    private static final String OBJECT_FILE_PREFIX = "object_";
    private static final String PUBLISH_DATA_FILE = "publish_data";

    /**
     * Never null: no one signed in is a Profile with the default userId -1.
     */
    public static Profile mCurrentUser = new Profile();
    /**
     * Read from the stored strings "latitude" and "longitude" in onCreate; 0 when the string is
     * absent or cannot be parsed.
     */
    public static double latitude;
    public static double longitude;
    public static float density;
    public static int width;
    public static int height;
    /**
     * Static and without an initializer, so null until some code assigns it; nothing in this class
     * saves it.
     */
    public static ArrayList<Circle> mCircles;
    public static int mLocationIdCity;
    public static int mLocationIdArea;
    public static String mLocationCityStr;
    public static String mLocationAreaStr;
    /** Folder for the resized copies of images to upload. */
    public static String TEMP_IMAGE_PATH;
    /**
     * Static, so it outlives an application object that is created again in the same process.
     */
    public static Executor mExecutor;
    /** The one PUSH_REGISTER handler (the controller outlives an application that is created again). */
    private static EventHandler sPushRegisterHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        MainContext.initial(this);
        // A repeated onCreate in the same process keeps the existing pool instead of starting a
        // second set of three threads.
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(3);
        }

        // getExternalCacheDir returns null when external storage is not available, and then the
        // internal cache folder is used.
        File imageRoot = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        TEMP_IMAGE_PATH = new File(imageRoot, "temp_image").getAbsolutePath();

        // Restored before anything else here reads mCurrentUser, including the push handler
        // registered below.
        restoreCurrentProfile();
        try {
            // If either string fails to parse, both coordinates fall back to 0 together. A good
            // latitude is never kept next to a lost longitude.
            latitude = Double.parseDouble(getPreferences().getString("latitude", "0"));
            longitude = Double.parseDouble(getPreferences().getString("longitude", "0"));
        } catch (NumberFormatException e) {
            latitude = 0;
            longitude = 0;
        }
        // A density saved by saveDensity takes precedence; the display's own density is only the
        // default.
        density = getPreferences().getFloat(KEY_DENSITY, getResources().getDisplayMetrics().density);

        // Once the push service has registered this device, a signed-in user's token is sent to the
        // app server (sign-in sends it too).
        if (sPushRegisterHandler != null) {
            // Removing the earlier handler first keeps exactly one registered. Without this, every
            // onCreate in a process where the controller lives on would add another handler, and
            // the token would be sent once for each.
            MainContext.sController.removeEventHandler(sPushRegisterHandler);
        }
        sPushRegisterHandler = new EventHandler(MainContext.MainEvent.PUSH_REGISTER, "XCircleApplication") {
            @Override
            public void handle(Object... eventArgs) {
                // A signed-out user has the default userId -1, so there is no account to attach
                // the token to and the event is ignored.
                if (mCurrentUser.userId <= 0) {
                    return;
                }
                // The token is kept locally before it is sent. The server's answer is only logged,
                // so a failed upload is not retried here.
                saveDeviceToken();
                APIConnectionManager.saveDeviceToken(PushPreference.instance().getAppToken(), Build.MODEL,
                        new APIConnectionManager.ConnectionHandler() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
                                Log.d(TAG, "saveDeviceToken " + result);
                            }
                        });
            }
        };
        MainContext.sController.addEventHandler(sPushRegisterHandler);

        AeAgent.init(this);
        // Called after the handler is registered, so the handler is already in place when the push
        // service starts.
        PushManager.init(this);
    }

    private static SharedPreferences getPreferences() {
        // Every preference accessor below goes through this one file, opened in private mode.
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void save(String key, boolean value) {
        // commit, not apply: the value is on disk before save returns, and the caller waits for
        // that.
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public static void save(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    public static void save(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(String key) {
        // A missing key reads as false here and as 0L in getLong.
        return getPreferences().getBoolean(key, false);
    }

    public static long getLong(String key) {
        return getPreferences().getLong(key, 0L);
    }

    public static void saveDensity() {
        getPreferences().edit().putFloat(KEY_DENSITY, density).commit();
    }

    public static void saveCookie(String token) {
        getPreferences().edit().putString(KEY_COOKIE, token).commit();
    }

    /**
     * The session token sent as the XCIRCLE_TOKEN cookie; "" when there is none.
     */
    public static String getCookie() {
        return getPreferences().getString(KEY_COOKIE, "");
    }

    public static void saveAPIResponseCache(String url, String json) {
        // Each URL gets its own key: url "/list" is stored under "API_CACHE_/list". No method in
        // this class removes these entries.
        getPreferences().edit().putString(KEY_API_CACHE + url, json).commit();
    }

    /**
     * The last stored reply for the url; "" when there is none.
     */
    public static String getAPIResponseCache(String url) {
        return getPreferences().getString(KEY_API_CACHE + url, "");
    }

    public static void saveObject(String key, Object value) {
        // The key becomes part of a file name: key "draft" is stored in the file "object_draft" in
        // the files folder. A value that cannot be serialized is only logged.
        writeObject(new File(getContext().getFilesDir(), OBJECT_FILE_PREFIX + key), value);
    }

    /**
     * The object saved under key, or null when there is none.
     */
    public static Object getObject(String key) {
        return readObject(new File(getContext().getFilesDir(), OBJECT_FILE_PREFIX + key));
    }

    /** Saves the publish draft. */
    public static void saveObjectToFile(PublishData data) {
        writeObject(new File(getContext().getFilesDir(), PUBLISH_DATA_FILE), data);
    }

    /**
     * The saved publish draft, or null when there is none.
     */
    public static PublishData getPublishDataFromFile() {
        Object data = readObject(new File(getContext().getFilesDir(), PUBLISH_DATA_FILE));
        // A file that holds some other type, or fails to read, yields null instead of a
        // ClassCastException.
        return data instanceof PublishData ? (PublishData) data : null;
    }

    public static void removePublishObject() {
        // The result of delete is ignored, so removing a draft that does not exist is not an
        // error.
        new File(getContext().getFilesDir(), PUBLISH_DATA_FILE).delete();
    }

    public static void saveCurrentProfile() {
        // Saves whatever mCurrentUser holds at the time of the call. A change to mCurrentUser
        // reaches the next launch only after this runs.
        getPreferences().edit().putString(KEY_CURRENT_PROFILE, new Gson().toJson(mCurrentUser)).commit();
    }

    /**
     * Signs the user out locally: the saved profile goes and mCurrentUser becomes the empty profile.
     */
    public static void removeCurrentProfile() {
        getPreferences().edit().remove(KEY_CURRENT_PROFILE).commit();
        mCurrentUser = new Profile();
    }

    private static void restoreCurrentProfile() {
        String json = getPreferences().getString(KEY_CURRENT_PROFILE, null);
        Profile profile = null;
        // An unreadable saved string is logged and treated as no profile, so a corrupt save never
        // stops the app from starting.
        if (json != null) {
            try {
                profile = new Gson().fromJson(json, Profile.class);
            } catch (RuntimeException e) {
                Log.e(TAG, "saved profile unreadable", e);
            }
        }
        // Covers both a missing key and JSON that Gson reads as null, which keeps mCurrentUser
        // non-null.
        mCurrentUser = profile == null ? new Profile() : profile;
    }

    public static void saveSNSBindAccount(String key, boolean bound) {
        save(key, bound);
    }

    /** Keeps the push service's token of this device. */
    public static void saveDeviceToken() {
        // Stored under KEY_DEVICE_TOKEN in the shared preferences file, read from PushPreference
        // at the moment of the call.
        save(KEY_DEVICE_TOKEN, PushPreference.instance().getAppToken());
    }

    public static void initAEUserInfo(Context context, String userId) {
        AeAgent.setUserId(context, userId);
    }

    /**
     * Google Analytics event. The Google Analytics library is not part of the app, so the event is only
     * logged (the callers send the same event to AeAgent themselves).
     */
    public static void runGAEventTrack(Context context, String category, String action, String label, String value) {
        Log.d(TAG, "GA event " + category + "/" + action + "/" + label + "/" + value);
    }

    /**
     * The categories the user follows; an empty list when there are none.
     */
    public static ArrayList<Category> getPrivateCategory() {
        String json = getPreferences().getString(KEY_PRIVATE_CATEGORY, null);
        ArrayList<Category> categories = null;
        if (json != null) {
            // Gson needs the TypeToken to know the element type; with a plain class the list would
            // hold maps instead of Category objects.
            categories = new Gson().fromJson(json, new TypeToken<ArrayList<Category>>() {
            }.getType());
        }
        // An absent key, or JSON that reads as null, gives a new empty list. Callers such as
        // SplashActivity can therefore call isEmpty on the result directly.
        return categories == null ? new ArrayList<Category>() : categories;
    }

    public static void savePrivateCategory(List<Category> categories) {
        getPreferences().edit().putString(KEY_PRIVATE_CATEGORY, new Gson().toJson(categories)).commit();
    }

    /** Sends the followed categories saved here to the server. */
    public static void syncPrivateCategory() {
        // Sends the list as saved at the moment of the call. The server result is only logged, and
        // local storage does not change either way.
        APIConnectionManager.updatePrivateCategories(getPrivateCategory(), new APIConnectionManager.ConnectionHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
                Log.d(TAG, "syncPrivateCategory " + result);
            }
        });
    }

    /**
     * Every exception is logged and swallowed, NotSerializableException included. The finally
     * block closes the stream on both success and failure.
     */
    private static void writeObject(File file, Object value) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(value);
        } catch (Exception e) {
            Log.e(TAG, "cannot save " + file.getName(), e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static Object readObject(File file) {
        // A missing file is the normal "nothing saved" case and is not logged, unlike a failed
        // read.
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // The finally block still closes the stream after the object is read and before it is
            // returned.
            return in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + file.getName(), e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
