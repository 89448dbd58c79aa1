package com.pelvavia.android;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.pelvavia.android.common.PushResponse;
import com.pelvavia.android.http.request.BaseRequest;
import com.pelvavia.android.http.response.BaseResponse;
import com.pelvavia.android.location.PushLocationManager;
import com.pelvavia.android.location.geofence.PushGeofence;
import com.pelvavia.android.log.LogUtil;
import com.pelvavia.android.register.RegisterAssistant;
import com.pelvavia.android.register.RegisterManager;
import com.pelvavia.android.service.CoreMsgIntentService;
import com.pelvavia.android.service.PushService;
import com.pelvavia.android.util.HttpParams;
import com.pelvavia.android.util.HttpUtil;
import com.pelvavia.android.util.StrUtil;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static facade over the push SDK. All state is held in static fields, so init(Context) must run
 * before any method that uses mApplicationContext, which is null until then.
 */
public final class PushManager {
    public final static String ACTION_LOGIN = "com.pelvavia.push.android.intent.LOGIN";

    public static final String ACTION_REGISTER_RETRY = "com.pelvavia.push.android.intent.RETRY";

    public static final String ACTION_REGISTERED = "com.pelvavia.push.android.intent.REGISTERED";

    /**
     * Intent sent when feedback of receiv the message.
     */
    public static final String ACTION_FEEDBACK = "com.pelvavia.push.android.intent.FEEDBACK";

    /**
     * Action notifying application of a registration event.
     */
    public static final String ACTION_GOOGLE_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    /**
     * Action notifying application of a unregistration event.
     */
    public static final String ACTION_GOOGLE_UNREGISTRATION = "com.google.android.c2dm.intent.UNREGISTER";

    /**
     * Action notifying application of message receive event.
     */
    public static final String ACTION_GOOGLE_MESSAGE_RECEIVED = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * Action notifying application of message receive event.
     */
    public static final String ACTION_MESSAGE_RECEIVED = "com.pelvavia.push.android.intent.RECEIVE";

    /**
     * Intent used to display a message in the screen.
     */
    public static final String ACTION_DISPLAY_MESSAGE = "com.pelvavia.push.android.intent.DEBUG_MESSAGE";

    /**
     * Intent sent when location receive the message.
     */
    public static final String ACTION_LOCATION = "com.pelvavia.push.android.intent.LOCATION";

    public static final String ACTION_LOCATION_GEOFENCE = "com.pelvavia.push.android.intent.GEOFENCE";

    /**
     * Stays null until init or setApplicationContext is called. feedbackMessage, login,
     * setPushAppVersion and startLocationManager pass it on without a null check.
     */
    private static Context mApplicationContext = null;
    /**
     * Replaced as a whole list by retrieveGeofenceFromWeb, never changed in place. getGeofences
     * returns this same list object, not a copy.
     */
    private static List<PushGeofence> mWebGeofences = new ArrayList<PushGeofence>();
    /**
     * Holds the shape {"status": int, "result": ...}. getLatestLocation and setLatestLocation both
     * reassign or mutate it.
     */
    private static JSONObject mLatestLocation = new JSONObject();

    private PushManager() {}

    /**
     * It is used to initialize the push sdk.
     * 
     * @param context
     */
    public static void init(Context context) {
        // The context must be stored first, because isForeground and login below read it through
        // getApplicationContext.
        mApplicationContext = context;
        PushPreference.instance().init(context);

        try {
            // Every push path is skipped when the configuration fails to load, so a bad config
            // only leaves the log line from PushConfig.
            boolean isConfigOk = PushConfig.instance().init(context);
            if (isConfigOk) {
                LogUtil.info("com.pelvavia.android.push.pushmanager", "Successfully loaded configurations.");

                // MiPush
                if (PushConfig.instance().isMiPushService() && firstTimeLaunch()) {
                    // The MiPush branch runs only on a first launch, when no token exists yet.
                    // Later launches with MiPush configured fall into the else branch below and
                    // start PushService instead.
                    LogUtil.info("com.pelvavia.android.push.pushmanager",
                            "Device is MIUI ROM and config right, start MiPush service");

                    // registerPush method will start MiPushService
                    MiPushClient.registerPush(mApplicationContext,
                            PushConfig.instance().getMiPushAppId(),
                            PushConfig.instance().getMiPushAppKey());

                    // Routes MiPush SDK logging into LogUtil. Messages that carry a throwable log
                    // at warn level, and plain messages log at debug level.
                    LoggerInterface newLogger = new LoggerInterface() {

                        @Override
                        public void setTag(String tag) {
                            // ignore
                        }

                        @Override
                        public void log(String content, Throwable t) {
                            LogUtil.warn("com.pelvavia.android.xiaomi", content, t);
                        }

                        @Override
                        public void log(String content) {
                            LogUtil.debug("com.pelvavia.android.xiaomi", content);
                        }
                    };
                    Logger.setLogger(mApplicationContext, newLogger);
                } else {
                    // Google Push
                    if (firstTimeLaunch()) {
                        // On a first launch, login is sent only if RegisterManager accepts the
                        // xgcm setup. Otherwise init logs an error and does nothing more.
                        if (RegisterManager.xgcmEnabled(context)) {
                            login();
                        } else {
                            LogUtil.error("com.pelvavia.android.push.pushmanager", "Failed to init push environment because of wrong configuration. See detail logcat error.");
                        }
                    } else {
                        startPushService(context);
                    }
                    // This check runs after the first-launch branch. If the process is foreground
                    // on a first launch with xgcm enabled, login() is therefore sent twice.
                    if (isForeground(mApplicationContext.getPackageName())) {
                        login();
                    }
                }
            }
        }
        catch (Exception e) {
            // Any failure during init is logged and swallowed, so callers never see an exception
            // from here.
            LogUtil.error("com.pelvavia.android.unhandled", e);
        }
    }

    /**
     * Add user variables by using a map.
     * 
     * @param data
     * @return
     */
    public static PushResponse registerUserVar(Map<String, String> data) {
        // Ack code 401 is returned when the map cannot be converted, for example when it is null.
        PushResponse pushResponse;
        try {
            JSONObject newTagsObj = new JSONObject(data);
            pushResponse = registerUserVar(newTagsObj);
        } catch (Exception e) {
            pushResponse = new PushResponse(401);
        }
        return pushResponse;
    }

    /**
     * Add user variables by using a JSONObject.
     * 
     * @param data
     * @return
     */
    public static PushResponse registerUserVar(JSONObject data) {
        // The default PushResponse is returned when an exception is swallowed below.
        PushResponse pushResponse = new PushResponse();
        try {
            // if data has no keys, then return
            if (data != null && !data.keys().hasNext()) {
               // An empty object is rejected with 401. A null data is not rejected here; it fails
               // at data.toString() and the default response is returned.
               pushResponse = new PushResponse(401);
               return pushResponse;
            }
            if (RegisterManager.isRegistered()) {
                pushResponse = RegisterManager.registerUserVar(
                        RegisterManager.getToken(), data.toString());
                // The local copy of user vars is updated only after the server acknowledges with
                // code 0, so the preferences never hold unacknowledged vars.
                if (pushResponse.getAckCode() == 0) {
                    PushPreference.instance().updateUserVars(data);
                }
            } else {
               // Code 300 means the device holds no registration token yet.
               pushResponse = new PushResponse(300);
            }
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.unhandled", e);
        }
        return pushResponse;
    }

    /**
     * A channel is a conception for filtering messages. To register a channel, call this method sync.
     * 
     * @param tag channel name
     * @return response
     */
    public static PushResponse registerTag(String tag) {
        PushResponse pushResponse = new PushResponse();
        try {
            if (RegisterManager.isRegistered()) {
                pushResponse = RegisterManager.registerToChannel(tag);
            } else {
                pushResponse = new PushResponse(300);
            }
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.unhandled", "register tag:" + tag, e);
        }
        return pushResponse;

    }

    /**
     * Register channels, tags are a list of Strings.
     * 
     * @param tags channels
     * @return response
     */
    public static PushResponse registerTags(List<String> tags) {
        PushResponse pushResponse = new PushResponse();
        try {
            // The list is joined into one string and sent as a single channel request.
            String channels = StrUtil.getStringFromList(tags);
            pushResponse = registerTag(channels);
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.push.pushmanager", "registerTags:" + tags, e);
        }
        return pushResponse;
    }

    /**
     * Unregister channels, sync.
     * 
     * @param tag channel name
     * @return response
     */
    public static PushResponse unregisterTag(String tag) {
        PushResponse pushResponse = new PushResponse();
        try {
            if (RegisterManager.isRegistered()) {
                pushResponse = RegisterManager.unregisterTag(tag);
            } else {
                pushResponse = new PushResponse(300);
            }
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.unhandled", "unregister tag:" + tag, e);
        }
        return pushResponse;
    }

    /**
     * Unregister channels, tags are a list of Strings, 
     * A LNCC(letter, number and . - _) string are allow to unregister, otherwise it will be wrong. 
     * 
     * @param tags channels
     * @return response
     */
    public static PushResponse unregisterTags(List<String> tags) {
        PushResponse pushResponse = new PushResponse();
        try {
            String channels = StrUtil.getStringFromList(tags);
            // Only the unregister path checks the tags (the joined string less its "," separators)
            // against the LNCC rule, returning 402 when it fails. registerTags sends them unchecked.
            if (!StrUtil.valideStringOnlyHasLNCC(channels.replace(StrUtil.TAG_SEPARATOR, ""))) {
                pushResponse = new PushResponse(402);
            } else {
                pushResponse = unregisterTag(channels);
            }
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.push.pushmanager", "unregisterTags:" + tags, e);
        }
        return pushResponse;
    }

    /**
     * Get the last best location.
     * The first time call you'd better wait until service starts completely.
     * @return last best location
     */
    public static JSONObject getLatestLocation() {
        // Returns the cached JSON from preferences, an empty object when nothing is stored, or
        // mLatestLocation when the stored text is not valid JSON.
        JSONObject location;
        try {
            /**
             * If location disabled, your app can get the last location successfully, but the time may be a very long time ago
             * because there is no location request active, and the system doesn't try to determine the location.
             * So when location service is disabled, we will return OUT_OF_SERVICE result.
             */
            if (!PushManager.isLocationEnabled(PushManager.getApplicationContext())) {
                // Writes OUT_OF_SERVICE into the shared object, then setLatestLocation replaces
                // it. setLatestLocation records an out-of-service entry whose result is this
                // object, and the method returns that new entry.
                mLatestLocation.put("status", PushLocationManager.lOCATION_STATUS_OUT_OF_SERVICE);
                mLatestLocation.put("result", "");
                PushManager.setLatestLocation(mLatestLocation, PushLocationManager.lOCATION_STATUS_OUT_OF_SERVICE);
                return mLatestLocation;
            }

            String locationStr = PushPreference.instance().getLastLocation();
            if (StrUtil.isEmpty(locationStr)) {
                location = new JSONObject();
            } else {
                location = new JSONObject(locationStr);
            }
        } catch (JSONException e) {
            location = mLatestLocation;
        }
        return location;
    }

    /**
     * Feedback to server that SDK and DA has received a message.
     *
     * @param nid the id of the received message
     */
    public static void feedbackMessage(String nid) {
        // The nid travels as the "com_pushyun_nid" extra to the app's intent service, which the
        // config names.
        Intent intent = new Intent(ACTION_FEEDBACK);
        intent.putExtra("com_pushyun_nid", nid);
        CoreMsgIntentService.runIntentInService(mApplicationContext, intent, PushConfig
                .instance().getAppIntentServicePath());
    }

    /**
     * Set the newest latest location.
     *
     * @param location last location which are save in {@link PushPreference}
     * @param status the location status
     */
    public static void setLatestLocation(JSONObject location, int status) {
        try {
            LogUtil.info("com.pelvavia.android.push.pushmanager", "get New location:" + location + "  status: " + status);
            // A new object is built each time, so JSON objects returned earlier are not changed by
            // later updates.
            mLatestLocation = new JSONObject();
            // A null location is saved as an error entry. A non-null JSONObject always serializes
            // to at least "{}", so the length check never triggers for one.
            if (location == null || location.toString().length() < 1) {
                mLatestLocation.put("status", PushLocationManager.lOCATION_STATUS_ERROR);
                mLatestLocation.put("result", "");
                PushPreference.instance().setLastLocation(mLatestLocation.toString());
                return;
            }
            mLatestLocation.put("status", status);
            mLatestLocation.put("result", location);
            PushPreference.instance().setLastLocation(mLatestLocation.toString());
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.unhandled", e);
        }
    }

    /**
     * Run a geo location request for the given coordinates in background
     *
     * @param latlng the string for latitude and longitude
     * @param callBack callback for the request
     */
    public static void geoLocation(String latlng, RegisterAssistant.PushRequestCallBack callBack) {
        try {
            // Request type 5 is the geo location lookup. The numeric request types used here are 0
            // register tag, 1 user vars, 2 unregister tag, 3 location, 5 geo, 6 geofence fetch and
            // 7 geofence event.
            RegisterAssistant.
                    instance().
                    runRequestInBackground(5, latlng, callBack);
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.unhandled", e);
        }
    }

    /**
     * Register user variables with callback
     *
     * @param data a key/values map to register
     * @param callBack the callback interface
     */
    public static void registerUserVarInBackground(Map<String, String> data, RegisterAssistant.PushRequestCallBack callBack) {
        try {
            JSONObject newTagsObj = new JSONObject(data);
            RegisterAssistant.
                    instance().
                    runRequestInBackground(1, newTagsObj, callBack);
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.unhandled", e);
        }
    }


    /**
     * register channel on background with callback
     *
     * @param tag channel name
     * @param callBack a interface for the callback
     */
    public static void registerTagInBackground(String tag, RegisterAssistant.PushRequestCallBack callBack) {
        try {
            RegisterAssistant.
                    instance().
                    runRequestInBackground(0, tag, callBack);
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.unhandled", e);
        }
    }

    /**
     * register channels on background with callback.
     *
     * @param tags channel names
     * @param callBack a interface for the callback
     */
    public static void registerTagsInBackground(List<String> tags, RegisterAssistant.PushRequestCallBack callBack) {
        try {
            // Registers the whole list as one joined channel string, without the LNCC check.
            RegisterAssistant.instance().runRequestInBackground(0, StrUtil.getStringFromList(tags), callBack);
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.unhandled", e);
        }
    }

    /**
     * unregister channel on background with callback.
     *
     * @param tag channel name
     * @param callBack a interface for the callback
     */
    public static void unregisterTagInBackground(String tag, RegisterAssistant.PushRequestCallBack callBack) {
        try {
            RegisterAssistant.
                    instance().
                    runRequestInBackground(2, tag, callBack);
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.unhandled", e);
        }
    }

    /**
     * unregister channels on background with callback.
     *
     * @param tags channel names
     * @param callBack a interface for the callback
     */
    public static void unregisterTagsInBackground(List<String> tags, RegisterAssistant.PushRequestCallBack callBack) {
        try {
            RegisterAssistant.
                    instance().
                    runRequestInBackground(
                            2,
                            StrUtil.getStringFromList(tags),
                            callBack);
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.unhandled", e);
        }
    }

    public static boolean isLocationEnabled(Context context) {

        LocationManager locationManager;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Counts as enabled when either the GPS or the network provider is on. This throws if the
        // context is null.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Only shows an informational dialog when GPS is off. Its single button just dismisses the
     * dialog and does not open settings. The context must be able to host a dialog, such as an
     * Activity.
     */
    public static void enableGpsProvider(Context context) {
        try {
            LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String packageName = context.getPackageName();
                // getIdentifier returns 0 when the app defines no such string resource, and the
                // English fallback text is used then.
                int titleId = context.getResources().getIdentifier("gps_not_found_title", "string", packageName);
                int messageId = context.getResources().getIdentifier("gps_not_found_message", "string", packageName);
                String title = titleId == 0 ? "GPS is not enabled" : context.getResources().getString(titleId);
                String message = messageId == 0 ? "Your location is required by this application, do you want to enable it?"
                        : context.getResources().getString(messageId);
                builder.setTitle(title).setMessage(message);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }

                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.unhandled", e);
        }
    }

    public static Context getApplicationContext() {
        return mApplicationContext;
    }

    public static void setApplicationContext(Context context) {
        mApplicationContext = context;
    }

    public static void startPushService(Context context) {
        startPushService(context, null);
    }

    public static void startPushService(Context context, String removedPackageName) {
        try {
            // The intent is built on mApplicationContext but started through the context that is
            // passed in, so both must be set.
            Intent intent = new Intent(mApplicationContext, PushService.class);
            intent.setAction(PushConfig.instance().getServiceAction());
            intent.putExtra("appKey", PushConfig.instance().getAppKey());
            intent.putExtra("token", RegisterManager.getToken());
            intent.putExtra("packageName", context.getPackageName());
            if (removedPackageName != null) {
                intent.putExtra("removed-package-name", removedPackageName);
            }
            // The service always receives keep-alive true.
            intent.putExtra("keep-alive", true);
            intent.putExtra("push-location", PushConfig.instance().getLocationEnable());
            context.startService(intent);
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.push.pushmanager", e);
        }
    }

    public static void restartPushServiceAfter(Context context, int second) {
        try {
            // Like startPushService, this intent targets PushService by class.
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(PushConfig.instance().getServiceAction());
            // The service is stopped right away, and only the alarm starts it again.
            context.stopService(intent);
            intent.putExtra("appKey", PushConfig.instance().getAppKey());
            intent.putExtra("token", RegisterManager.getToken());
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("keep-alive", true);
            intent.putExtra("push-location", PushConfig.instance().getLocationEnable());
            // Request code 0 means the same intent yields the same PendingIntent. Without
            // FLAG_UPDATE_CURRENT, extras from an earlier identical PendingIntent stay in effect.
            // Android 12 and later refuse a PendingIntent without FLAG_IMMUTABLE or FLAG_MUTABLE.
            PendingIntent pintent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The delay is in seconds, converted to milliseconds. For example, second = 30 fires
            // at elapsedRealtime + 30000 and wakes the device. int overflow starts above about
            // 2147483 seconds.
            alarm.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + second * 1000, pintent);
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.push.pushmanager", e);
        }
    }

    /**
     * app version format can be "1.11" or "1.2.3"
     * if init is called before, this method will re-send registration id to the server.
     * return true if success, return false if invalid parameter.
     * @param version
     * @return true or false
     */
    public static boolean setPushAppVersion(String version) {
        // The dot is unescaped, so any character separates the parts. "1.11" and "1.2.3" match,
        // "1" does not, and "1a2" also matches. A null version throws.
        String regex = "^\\d+(.\\d+){1,}$";
        Pattern pat = Pattern.compile(regex);
        Matcher match = pat.matcher(version);
        if (match.find()) {
            PushConfig.instance().setAppVersion(version);
            // Sends login again so the server records the new app version against the current
            // token.
            Intent intent = new Intent(PushManager.ACTION_LOGIN);
            intent.putExtra("registration_id", RegisterManager.getToken());
            CoreMsgIntentService.runIntentInService(mApplicationContext, intent, PushConfig
                    .instance().getNotificationIntentServicePath());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the location and time to the server in background
     *
     * @param lng the longitude from the latest location
     * @param lat the latude from the latest location
     * @param callBack callback for the request
     * @return true if the request was queued, false on error
     */
    public static boolean sendLocationToServerInBackground(String lng, String lat, RegisterAssistant.PushRequestCallBack callBack) {
        boolean ret = true;
        try {
            JSONObject json;

            LogUtil.info("com.pelvavia.android.location", "Begin to Location:" + lng + "," + lat);
            json = new JSONObject();
            JSONArray jsonAppidArray = new JSONArray();
            jsonAppidArray.put(PushConfig.instance().getAppId());
            json.put("appIds", jsonAppidArray);
            JSONArray jsonLocArray = new JSONArray();
            JSONObject jsonLoc = new JSONObject();
            // Double.valueOf throws on a null or non-numeric string, so the method returns false
            // and no request is queued.
            jsonLoc.put("lng", Double.valueOf(lng));
            jsonLoc.put("lat", Double.valueOf(lat));
            // The timestamp is taken when the request is built, not when the fix was obtained.
            jsonLoc.put("at", StrUtil.getTimeStringISO8601(new Date()));

            jsonLocArray.put(jsonLoc);
            json.put("locations", jsonLocArray);
            RegisterAssistant.instance().runRequestInBackground(3,
                    json, callBack);
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.push.pushmanager", "sendLocationToServerInBackground", e);
            ret = false;
        }
        return ret;
    }

  /**
   * Notifies UI to display a message.
   * <p>
   * This method is defined in the common helper because it's used both by
   * the UI and the background service.
   *
   * @param context application's context.
   * @param action the broadcast action
   * @param message message to be displayed.
   */
    public static void sendPushBroadcast(Context context, String action, String message) {
        // Only these two actions are sent. Any other action is ignored without notice.
        if (ACTION_DISPLAY_MESSAGE.equals(action)) {

            Intent intent = new Intent(ACTION_DISPLAY_MESSAGE);
            /* Use this method for test only */
            intent.putExtra("content", message);
            context.sendBroadcast(intent);
        } else if (ACTION_REGISTERED.equals(action)) {
            Intent intent = new Intent(ACTION_REGISTERED);
            // The registered broadcast is limited to this app's package, so it carries the
            // registration id only to the host app. The debug message broadcast has no such limit.
            intent.setPackage(context.getPackageName());
            intent.putExtra("registration_id", message);
            context.sendBroadcast(intent);
        }
    }

    public static void startLocationManager(Context context) {
        if (PushConfig.instance().getLocationEnable()) {
            // Uses the stored application context, not the argument, so init must have run first.
            PushLocationManager mLocationManager = PushLocationManager.init(mApplicationContext);
            mLocationManager.start();
        }
    }

    public static void sendMockLocation(Location location) {
        PushLocationManager.sendMockLocation(location);
    }

    public static List<PushGeofence> getGeofences() {
        return mWebGeofences;
    }

    /**
     * This method is used to update the local geofences cache from server
     *
     * @param callBack callback for the request
     */
    public static void retrieveGeofenceFromWebInBackground(RegisterAssistant.PushRequestCallBack callBack) {
        try {
            RegisterAssistant.instance().runRequestInBackground(6, null, callBack);
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.unhandled", "uncaught exception", e);
        }
    }

    /**
     * This method connect to the server to update geofences settings
     */
    public static PushResponse retrieveGeofenceFromWeb() {
        PushResponse pushResponse = new PushResponse();
        JSONArray geofenceTriggersArray;
        JSONObject geofenceTrigger;
        String triggerId;
        JSONArray geofencesJSonArray;
        List<PushGeofence> webGeofence = new ArrayList<PushGeofence>();
        PushGeofence.Builder builder = new PushGeofence.Builder();
        try {
            // Not being registered sets code 300, but the request below is still sent, and a later
            // result overwrites the 300.
            if (!RegisterManager.isRegistered()) {
                pushResponse = new PushResponse(300);
            }
            BaseRequest request = new BaseRequest("GET", HttpParams.getGeofencesUrl() + "?" + HttpUtil.generateQuery(HttpUtil.getGeofenceTriggerParams()), "");
            BaseResponse response = request.execute();
            if (response == null || !response.isStatusOk()) {
                pushResponse = new PushResponse(2, "the response is null or the status is not 200");
            } else {
                try {
                    geofenceTriggersArray = new JSONArray(response.body());
                    JSONObject geofenceJsonObject;
                    JSONObject circle;
                    JSONObject center;
                    for (int i = 0; i < geofenceTriggersArray.length(); i++) {
                        geofenceTrigger = geofenceTriggersArray.getJSONObject(i);
                        triggerId = geofenceTrigger.getString("id");
                        geofencesJSonArray = geofenceTrigger.getJSONArray("geoFences");
                        for (int j = 0; j < geofencesJSonArray.length(); j++) {
                            geofenceJsonObject = geofencesJSonArray.getJSONObject(j);
                            circle = geofenceJsonObject.getJSONObject("circle");
                            center = circle.getJSONObject("center");
                            // The local fence id combines the trigger id with the fence's own id
                            // and name, so the same fence under two triggers yields two distinct
                            // ids.
                            String fenceIdString = StrUtil.codeKey(triggerId, geofenceJsonObject.getString("id"), geofenceJsonObject.getString("name"));

                            JSONObject trigger = geofenceTriggersArray.getJSONObject(i).getJSONObject("trigger");
                            int frequencyType;
                            // Frequency 11 means "once" and 12 means any other value.
                            if (StrUtil.isEqual(trigger.getString("frequency"), "once")) {
                                frequencyType = PushGeofence.PUSH_GEOFENCE_TRIGGER_FREQUENCY_ONCE;
                            } else {
                                frequencyType = PushGeofence.PUSH_GEOFENCE_TRIGGER_FREQUENCY_EVERY;
                            }
                            String event = trigger.getString("event");

                            // 1 = enter, 2 = leave, 3 = any other event
                            int eventType;
                            if (StrUtil.isEqual(event, "enter")) {
                                eventType = PushGeofence.PUSH_GEOFENCE_TRIGGER_ENTER;
                            } else if (StrUtil.isEqual(event, "leave")) {
                                eventType = PushGeofence.PUSH_GEOFENCE_TRIGGER_EXIT;
                            } else {
                                eventType = 3;
                            }

                            // One builder is reused for every fence. Each build call is expected
                            // to return a separate object carrying the values set just before it.
                            PushGeofence geofence = builder.setId(fenceIdString)
                                    .setOriginLocation(center.getDouble("lat"),
                                            center.getDouble("lng"))
                                    .setRadius(circle.getLong("radius"))
                                    .setExpirationDuration(-1L)
                                    .setTransitionType(eventType)
                                    .setFrequency(frequencyType)
                                    .build();
                            webGeofence.add(geofence);
                        }
                    }

                    // replace the cached geofences
                    mWebGeofences = webGeofence;
                    pushResponse = new PushResponse(0);

                }
                catch (Exception e) {
                    LogUtil.error("com.pelvavia.android.push.pushmanager", "Failed retrieve geofences from web : " + pushResponse.getMessage() + " param:", e);
                }
            }
        }
        catch(Exception e) {
            LogUtil.error("com.pelvavia.android.unhandled", e);
        }

        return pushResponse;
    }

    /**
     * This method can send a notification of a geofence event to the server
     * in order to trigger a message push to the specific user.
     * @param fenceTriggerId
     *            The specific geofence trigger to proceed.
     * @param fenceId
     *            The geofence event ID recorded in the server.
     * @param type
     *            The type of the message, can be enter/leave/other.
     * @param lng
     * @param lat
     * @param time
     *            The time the event is triggered.
     * @return the statusCode of this request.
     */
    public static PushResponse sendTriggeredGeofence(String fenceTriggerId, String fenceId, String type, float lng, float lat, String time) {
        PushResponse pushResponse = new PushResponse();

        try {
            // fenceId may be empty, but the trigger id and type are required and give 300 when
            // missing.
            if (StrUtil.isEmpty(fenceTriggerId) || StrUtil.isEmpty(type)) {
                 pushResponse = new PushResponse(300);
            } else {
                String params = HttpUtil.getGeoFenceEventParams(type,
                        lng + "," + lat, fenceId).toString();
                BaseRequest request = new BaseRequest("POST",
                        HttpParams.generateGeoFenceEventUrl(fenceTriggerId), params);
                BaseResponse response = request.execute();
                if (response != null && response.isStatusOk()) {
                    pushResponse = new PushResponse(response);
                } else {
                    // cache the failed request so it can be sent again later
                    List<String> itemList = new ArrayList<String>();
                    itemList.add(fenceTriggerId);
                    itemList.add(fenceId);
                    itemList.add(type);
                    itemList.add(String.valueOf(lat));
                    itemList.add(String.valueOf(lng));
                    itemList.add(time);
                    PushPreference.instance().cacheFailedRequest(itemList);
                    LogUtil.debug("com.pelvavia.android.push.pushmanager", PushPreference.instance().getFailedRequest());
                    pushResponse = new PushResponse(2);
                }
            }
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.unhandled", e);
        }
        return pushResponse;
    }

    public static PushResponse sendTriggeredGeofence(String paramsString) {
        PushResponse pushResponse = new PushResponse();
        try {
            if (StrUtil.isEmpty(paramsString)) {
                // An empty string counts as success (0), so an empty cache entry needs no further
                // handling.
                pushResponse = new PushResponse(0);
            } else {
                // The cached text is split on "&". Index 0 is skipped and fields 1 to 6 are read.
                // A string with fewer parts throws, and the exception is only logged.
                String[] params = paramsString.split("&");
                // Both writers (sendTriggeredGeofenceInBackground and the failed-request cache) put
                // lat at position 4 and lng at position 5.
                pushResponse = sendTriggeredGeofence(params[1], params[2], params[3], Float.valueOf(params[5]), Float.valueOf(params[4]), params[6]);
            }
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.unhandled", e);
        }
        return pushResponse;
    }

    public static void sendTriggeredGeofenceInBackground(
            String fenceId, String fenceIdStr,
            String type, float lng, float lat,
            String extra, RegisterAssistant.PushRequestCallBack callBack) {
         if (StrUtil.isEmpty(fenceId) || StrUtil.isEmpty(type)) {
             LogUtil.error("com.pelvavia.android.push.pushmanager", "sendTriggeredGeofenceInBackground illeagel param fenceId:" + fenceId + " or type:" + type);
         } else {
             List<String> itemList = new ArrayList<String>();
             // The item list starts with the event URL and ends with extra, so its layout differs
             // from the list cached by sendTriggeredGeofence.
             itemList.add(HttpParams.generateGeoFenceEventUrl(fenceId));
             itemList.add(fenceId);
             itemList.add(fenceIdStr);
             itemList.add(type);
             itemList.add(String.valueOf(lat));
             itemList.add(String.valueOf(lng));
             // The time is taken from the clock when the event is queued, as a UTC string.
             itemList.add(StrUtil.getUTCTimeString());
             itemList.add(extra);

             String requestString = StrUtil.link(itemList);
             RegisterAssistant.instance().runRequestInBackground(7, requestString, callBack);
         }
    }


    /**
     * Sends the cached, unfinished triggered geofence events again.
     */
    public static void sendCachedFailedRequestInBackground() {
        String allRequest = PushPreference.instance().getFailedRequest();
        LogUtil.debug("com.pelvavia.android.push.pushmanager", allRequest);
        // The cache is cleared before the replays are queued. A replay that fails again is lost
        // unless it is re-cached by its own handler.
        PushPreference.instance().clearTriggeredGeofenceRequest();
        // Entries are separated by "#". An empty cache gives one empty entry, which is still
        // queued as a type 7 request.
        String[] requstList = allRequest.split("#");
        for (int i = 0; i < requstList.length; i++) {
            String paramString = requstList[i];
            RegisterAssistant.instance().runRequestInBackground(7, paramString, null);
        }
    }

    /**
     * A first launch means no registration token is stored yet.
     */
    private static boolean firstTimeLaunch() {
        return !RegisterManager.isRegistered();
    }

    private static boolean isForeground(String packageName) {
        ActivityManager am = (ActivityManager) PushManager.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, and the loop would then throw. Only this process
        // counts as foreground, matched by pid and by a process name equal to the package name.
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : list) {
            if (processInfo.pid == android.os.Process.myPid() && packageName.equals(processInfo.processName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The current token is sent as registration_id, and it may be empty on a first launch. The
     * intent service path comes from the config.
     */
    private static void login() {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("registration_id", RegisterManager.getToken());
        CoreMsgIntentService.runIntentInService(mApplicationContext, intent, PushConfig
                .instance().getNotificationIntentServicePath());
    }

}
