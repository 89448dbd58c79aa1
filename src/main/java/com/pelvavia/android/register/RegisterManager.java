/*
 * Registers the device with the push backend and with Google's GCM/C2DM, keeps the registration
 * token and device id in PushPreference, and checks that the host app's manifest is set up for
 * each channel. login posts the notification id, saves the returned token through
 * setRegistrationId, updates user variables and location, and reports the result by running a
 * REGISTERED intent in the app's intent service. Tag, user-variable and click calls address the
 * backend with the token from getToken, which drops the token when the cached app version code no
 * longer matches the installed one. gcmEnabled and xgcmEnabled turn exceptions from the private
 * checks into a boolean.
 */
package com.pelvavia.android.register;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelvavia.android.PushConfig;
import com.pelvavia.android.PushManager;
import com.pelvavia.android.PushPreference;
import com.pelvavia.android.common.PushResponse;
import com.pelvavia.android.http.request.BaseRequest;
import com.pelvavia.android.http.response.BaseResponse;
import com.pelvavia.android.log.LogUtil;
import com.pelvavia.android.service.CoreMsgIntentService;
import com.pelvavia.android.util.HttpParams;
import com.pelvavia.android.util.HttpUtil;
import com.pelvavia.android.util.StrUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.security.MessageDigest;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public final class RegisterManager {
    private static final String XGCM_API_VERSION = "1.1";
    private static final String XGCM_API_KEY = "andriodsdk1.0";
    private static final String GSF_PACKAGE = "com.google.android.gsf";
    /**
     * Set only when generateUDID creates and stores a new id; an id that generateUDID reads back
     * from PushPreference does not update it.
     */
    private static String XGCM_UDID = "";
    public static final int PUSH_MAX_REGISTERATION_COUNT = 20;

    /**
     * Default TTL for GCM in servers (30 days).
     */
    public static final long DEFAULT_ON_SERVER_LIFESPAN_MS = 1000L * 3600 * 24 * 30;
    
    public static String getApiVersion() {
        return XGCM_API_VERSION;
    }

    public static String getApiKey() {
        return XGCM_API_KEY;
    }
    
    public static String getUdid() {
        return XGCM_UDID;
    }
    
    public static void login(Context context, String notificationId, String platformName) {
        // An empty id ends login with no request and no intent, unless the TPS service is
        // configured; in that case the empty id is still sent.
        if (!PushConfig.instance().isTPSService()) {
            if (StrUtil.isEmpty(notificationId)) {
                return;
            }
        }

        BaseRequest request = new BaseRequest("POST",
                HttpParams.getDevicesUrl(),
                HttpUtil.getLoginParams(notificationId, platformName));
        BaseResponse response = request.execute();
        
        Intent intent = new Intent("com.pelvavia.push.android.intent.REGISTERED");
        // A missing or non-OK response sends the REGISTERED intent with error NETWORK_ISSUE and
        // returns before anything is stored.
        if (response == null || !response.isStatusOk()) {
            intent.putExtra("error", "NETWORK_ISSUE");
            CoreMsgIntentService.runIntentInService(context, intent,
                    PushConfig.instance().getAppIntentServicePath());
            return;
        }

        try {
            JSONObject jsonData = response.getJSONData();
            // getString and getBoolean throw if token or isNew is missing, which leads to the
            // catch and error UN_HANDLE; if only isNew is missing, the token has already been
            // saved by then.
            String tpsToken = jsonData.getString("token");
            // Saving through setRegistrationId also caches the current app version code, which
            // getToken compares against later.
            setRegistrationId(tpsToken, false);

            if (PushConfig.instance().isMiPushService()) {
                // With the MiPush service, the token is also set as this device's alias in
                // MiPushClient.
                MiPushClient.setAlias(context, tpsToken, null);
            }
            boolean isNewDevice = jsonData.getBoolean("isNew");
            PushPreference.instance().setNewUser(isNewDevice);

            if (jsonData.has("userVars")) {
                JSONObject userVars = jsonData.getJSONObject("userVars");
                // An empty userVars object leaves the stored user variables unchanged.
                if (userVars != null && userVars.length() > 0) {
                    PushPreference.instance().updateUserVars(userVars);
                }
            }
            
            if (jsonData.has("tags")) {
            }
            
            // Location tracking starts only after a successful login, and only when location is
            // enabled in PushConfig.
            if (PushConfig.instance().getLocationEnable()) {
                PushManager.startLocationManager(context);
            }
            
            // registration_id is added only if every step above succeeded; otherwise the intent
            // carries error UN_HANDLE instead.
            intent.putExtra("registration_id", tpsToken);
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.http", "Process response of login failed", e);
            intent.putExtra("error", "UN_HANDLE");
        }
        CoreMsgIntentService.runIntentInService(context, intent,
                PushConfig.instance().getAppIntentServicePath());
    }

    /**
     * Make request to register the application in google GCM and C2DM
     */
    public static void registToGCM(Context context) {
        int backoff = 6000;
        // The backoff value is stored in PushPreference before the request is sent.
        PushPreference.instance().setGCMRequestBackoff(backoff);

        String projectId = PushConfig.instance().getGCMProjectID();
        // A single project id is passed, so the sender string is that id unchanged; a null project
        // id makes getFlatSenderIds throw from new StringBuilder(null).
        String senderId = getFlatSenderIds(projectId);
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.setPackage(GSF_PACKAGE);
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(),0));
        intent.putExtra("sender", senderId);
        // The registration id is not returned here; this only starts the GSF service with the
        // request.
        context.startService(intent);

        LogUtil.verbose("com.pelvavia.android.push.gcm",
                "Broadcast register to GCM : Registering app " + context.getPackageName() + " of senders "
                        + senderId);
    }

    public static void unregisterFromGCM(Context context) {
        Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        intent.setPackage(GSF_PACKAGE);
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        // Mirrors registToGCM with the UNREGISTER action and leaves the token stored in
        // PushPreference untouched.
        context.startService(intent);
        LogUtil.verbose("com.pelvavia.android.push.gcm",
                "Broadcast unregister to GCM : Unregistering app " + context.getPackageName());
    }

    /**
     * True only when both checkDevice and checkGCMManifest pass; the first exception from either
     * makes it false, and its reason is not kept.
     */
    public static boolean gcmEnabled(Context context) {
        boolean gcmEnabled = false;
        try {
            checkDevice(context);
            checkGCMManifest(context);
            gcmEnabled = true;
        } catch (Exception e) {
            gcmEnabled = false;
        }
        return gcmEnabled;
    }
    
    public static boolean xgcmEnabled(Context context) {
        boolean xgcmEnabled = false;
        try {
            checkXGCMManifest(context);
            xgcmEnabled = true;
        } catch (Exception e) {
            xgcmEnabled = false;
            // Unlike gcmEnabled, the failure reason is printed to the stack trace.
            e.printStackTrace();
        }
        return xgcmEnabled;
    }

    public static void notificationRead(String nid) {
        // Reports a click on notification nid with the current token; a non-zero ack code is
        // logged, and any exception is caught, so the caller learns nothing either way.
        try {
            BaseRequest request = new BaseRequest("POST",
                    HttpParams.getMessageClickUrl(),
                    HttpUtil.getMessageClicksParams(nid, getToken()).toString());
            PushResponse response = new PushResponse(request.execute());
            if (response.getAckCode() == 0) {
                PushManager.sendPushBroadcast(PushManager.getApplicationContext(),
                        "com.pelvavia.push.android.intent.DEBUG_MESSAGE",
                        "Notification feedback to CMS successfully");
            } else {
                LogUtil.error("com.pelvavia.android.push.pushmanager",
                        "Notification feedback to CMS Failed with message: " + response.getMessage() + " nid:" + nid);
            }
        } catch (Exception e) {
            LogUtil.error("com.pelvavia.android.unhandled", e);
            e.printStackTrace();
        }
    }

    /**
     * {ACK:Int, Message: String}
     */
    public static PushResponse unregisterTag(String tags) {
        // tags is turned into a JSON array by StrUtil and sent as the body of a DELETE to the tags
        // URL for the current token; both outcomes broadcast a debug message, and the response is
        // returned so callers can read its ack code.
        BaseRequest request = new BaseRequest("DELETE",
                HttpParams.getTagsUrl(getToken()),
                StrUtil.getJsonArrayFromString(tags).toString());
        PushResponse response = new PushResponse(request.execute());
        if (response.getAckCode() == 0) {
            PushManager.sendPushBroadcast(PushManager.getApplicationContext(),
                    "com.pelvavia.push.android.intent.DEBUG_MESSAGE",
                    "Unregistered channel to CMS successfully");
        } else {
            PushManager.sendPushBroadcast(PushManager.getApplicationContext(),
                    "com.pelvavia.push.android.intent.DEBUG_MESSAGE",
                    "Unregistered channel to CMS failed with message: ");
            LogUtil.error("com.pelvavia.android.register", "Failed unregister channel with param: "
                    + " and the response:" + response);
        }

        return response;
    }

    /**
     * {ACK:Int, Message: String}
     */
    public static PushResponse registerToChannel(String tags) {
        // Same request shape as unregisterTag, but with POST; only success is broadcast, while
        // failure is only logged.
        BaseRequest request = new BaseRequest("POST",
                HttpParams.getTagsUrl(getToken()),
                StrUtil.getJsonArrayFromString(tags).toString());
        PushResponse response = new PushResponse(request.execute());
        if (response.getAckCode() == 0) {
            PushManager.sendPushBroadcast(PushManager.getApplicationContext(),
                    "com.pelvavia.push.android.intent.DEBUG_MESSAGE", "From CMS Server: successfully added device!");
            LogUtil.verbose("com.pelvavia.android.notification", "From CMS ： Device successfully registered!");
        } else {
            LogUtil.error("com.pelvavia.android.register", "From CMS ： Device registered channel failed with param:"
                    + " and response: " + response);
        }
        return response;
    }

    public static PushResponse registerUserVar(String token, String uservars) {
        // uservars is sent as-is as the PATCH body to the user-variable URL for the token from
        // getToken().
        BaseRequest request = new BaseRequest("PATCH",
                HttpParams.getUserVarUrl(getToken()), uservars);

        PushResponse response = new PushResponse(request.execute());

        if (response.getAckCode() == 0) {
            LogUtil.info("com.pelvavia.android.push.pushmanager",
                    "Succefully send user data.");
        } else {
            LogUtil.error("com.pelvavia.android.push.pushmanager",
                    "Failed send user data with message: " + response);
        }
        
        return response;
    }
    
    /**
     * Get current registration id
     *
     * @return registration id or empty if there's no registration id, or the
     *         app version changed.
     */
    public static String getToken() {
        // The stored token is returned as-is unless the app's version code has changed since it
        // was saved.
        String registrationId = PushPreference.instance().getAppToken();

        // Check if app was updated; if so, it must clear registration id to
        // avoid a race condition if GCM sends a message
        int oldVersion = PushPreference.instance().getCachedAppCode();
        int newVersion = PushConfig.instance().getAppCode(PushManager.getApplicationContext());
        // A cached code of Integer.MIN_VALUE is treated as nothing cached, so the stored token is
        // kept. Example: cached 3 and installed 4 clear the token and return the empty string; the
        // clear also caches 4, so later calls return the empty token without logging again.
        if (oldVersion != Integer.MIN_VALUE && oldVersion != newVersion) {
            LogUtil.verbose("com.pelvavia.android.push.gcm",
                            "App version changed from" + oldVersion + " to "
                                    + newVersion + "resetting registration id");
            clearRegistrationId(false);
            registrationId = "";
        }
        return registrationId;
    }

    public static boolean isRegistered() {
        // Goes through getToken, so it can also clear an outdated token as a side effect.
        return getToken().length() > 0;
    }

    /**
     * Clear current registration id in app preference
     *
     * @param isFromGCM whether the change comes from GCM
     * @return old registration id
     */
    public static String clearRegistrationId(boolean isFromGCM) {
        // Stores the empty string rather than removing the entry, so isRegistered reads it as not
        // registered.
        return setRegistrationId("", isFromGCM);
    }

    /**
     * Set this device's registration id in App preference
     *
     * @param regid the new registration id
     * @param fromGCM whether the id comes from GCM
     * @return old registration id
     */
    public static String setRegistrationId(String regid, boolean fromGCM) {
        String oldRegistrationId = PushPreference.instance().getAppToken();
        PushPreference.instance().setAppToken(regid, fromGCM);
        // The version code is cached with every write, including clears, which gives getToken its
        // baseline; the token read before the overwrite is returned.
        PushPreference.instance().setCachedAppCode(PushConfig.instance().getAppCode(PushManager.getApplicationContext()));
        return oldRegistrationId;
    }

    public static String generateUDID(Context context) {
        String udid = PushPreference.instance().getUdid();
        // Reuses the id stored in PushPreference; a new one is derived and stored only when that
        // value is empty, so the id stays stable across calls.
        if (StrUtil.isEmpty(udid)) {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
             
            final String tmDevice, tmSerial, androidId;
            // The "" + prefix turns a null from any of these sources into the text null instead of
            // failing.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
             
            // The Android id's hash gives the UUID's high 64 bits; for the low 64 bits, device id
            // hash 1 and SIM serial hash 2 give 0x0000000100000002.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
            // The hex MD5 of the UUID's text form becomes the stored id.
            udid = Md5(deviceUuid.toString());
            PushPreference.instance().setUdid(udid);
            XGCM_UDID = udid;
        }

        return udid;
    }

    // static function
    @SuppressLint("DefaultLocale")
    public static String Md5(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // across platforms.
            byte[] bytes = string.getBytes();
            messageDigest.update(bytes, 0, bytes.length);
            byte[] md5Data = messageDigest.digest();
            String mOutput = new String();
            int i;
            for (i = 0; i < md5Data.length; i++) {
                    // Masking with 0xFF maps the signed byte to 0..255, e.g. -1 becomes 255,
                    // written "ff"; values up to 0xF get a leading 0, so the 16-byte digest always
                    // yields 32 characters before upper-casing.
                    int b = (0xFF & md5Data[i]);
                    if (b <= 0xF)
                            mOutput += "0";
                    mOutput += Integer.toHexString(b);
            }
            return mOutput.toUpperCase();
        } catch (Exception e) {
            // falls back to the unhashed input
        }
        return string;
    }
    
    private static void checkDevice(Context context) {
        int version = Build.VERSION.SDK_INT;

        // check API level, then whether the device has the gcm lib
        if (version < 8) {
            // A device below level 8, or one without the GSF package, is reported as
            // UnsupportedOperationException, which gcmEnabled turns into false.
            throw new UnsupportedOperationException("Device must be at least API Level "
                + 8 + " (instead of " + version + ")");
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(GSF_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
        }
    }

    /**
     * Requires the app to define <package>.permission.C2D_MESSAGE and at least one receiver
     * guarded by com.google.android.c2dm.permission.SEND. Every receiver in the package that
     * answers REGISTRATION or RECEIVE must be one of those guarded receivers, and each failure
     * throws IllegalStateException.
     */
    private static void checkGCMManifest(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        // check permission <package>.permission.C2D_MESSAGE
        String permissionName = packageName + ".permission.C2D_MESSAGE";
        try {
            packageManager.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission "
                + permissionName);
        }

        // check receiver permission type
        PackageInfo receiversInfo;
        try {
            receiversInfo = packageManager.getPackageInfo(context.getPackageName(),
                PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get receivers for package " + packageName);
        }
        ActivityInfo[] receivers = receiversInfo.receivers;
        if (receivers == null || receivers.length == 0) {
            throw new IllegalStateException("No receiver for package " + packageName);
        }
        LogUtil.verbose("com.pelvavia.android.push.gcm",
            "number of receivers for " + packageName + ": " + receivers.length);
        // Collects the class names of receivers guarded by the C2DM send permission; checkReceiver
        // matches resolved receivers against this set by name.
        Set<String> allowedReceivers = new HashSet<String>();
        for (ActivityInfo receiver : receivers) {
            if ("com.google.android.c2dm.permission.SEND".equals(receiver.permission)) {
                allowedReceivers.add(receiver.name);
            }
        }
        if (allowedReceivers.isEmpty()) {
            throw new IllegalStateException("No receiver allowed to receive "
                + "com.google.android.c2dm.permission.SEND");
        }

        // check receiver intent filter
        checkReceiver(context, allowedReceivers,
                "com.google.android.c2dm.intent.REGISTRATION");
        checkReceiver(context, allowedReceivers,
                "com.google.android.c2dm.intent.RECEIVE");
    }

    private static void checkXGCMManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        
        // Permission check: each one must be declared in the manifest. A declared runtime
        // permission (READ_PHONE_STATE) may not be granted yet, so grants are not read.
        Set<String> declared = new HashSet<String>();
        try {
            // Only declared permissions are compared; a NameNotFoundException leaves the set
            // empty, so the loop below fails on the first required permission.
            String[] requested = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                for (String permission : requested) {
                    declared.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // nothing declared
        }
        // All eight must be declared; the first missing one throws, and the message does not say
        // which one it is.
        String[] mustPermissions = { android.Manifest.permission.INTERNET,
                                     android.Manifest.permission.WAKE_LOCK,
                                     android.Manifest.permission.ACCESS_NETWORK_STATE,
                                     android.Manifest.permission.READ_PHONE_STATE,
                                     android.Manifest.permission.BLUETOOTH,
                                     android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
                                     android.Manifest.permission.VIBRATE,
                                     android.Manifest.permission.GET_TASKS };
        for (String permission : mustPermissions) {
            if (!declared.contains(permission)) {
                throw new IllegalStateException("Manifest file lacks necessary permission.");
            }
        }
        
        // Service name path check
        ResolveInfo serviceInfo = null;
        Intent intent = new Intent(PushConfig.instance().getServiceAction());
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(intent, 0);
        if (resolveInfos.isEmpty()) {
            throw new IllegalStateException("Manifest file lacks PushService declaration or the action name is not correct.");
        }
        
        for (ResolveInfo resolveInfo : resolveInfos) {
            String name = resolveInfo.serviceInfo.name;
            if (name.equals(PushConfig.instance().getServiceAction())) {
                serviceInfo = resolveInfo;
                break;
            }
        }
        
        if (serviceInfo == null) {
            throw new IllegalStateException("PushService name path is not correct.");
        }
        
        // Receiver name path check
        ResolveInfo receiverInfo = null;
        // Among receivers for this action, the library's PushBroadcastReceiver must be found by
        // its fully qualified class name; other receivers for the action do not satisfy the check.
        intent = new Intent("com.pelvavia.push.android.intent.RECEIVE");
        resolveInfos = pm.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
        if (resolveInfos.isEmpty()) {
            throw new IllegalStateException("Manifest file lacks receiver to handle message or the receiver's action name is not correct.");
        }
        for (ResolveInfo resolveInfo : resolveInfos) {
            String name = resolveInfo.activityInfo.name;
            if (name.equals("com.pelvavia.android.broadcast.PushBroadcastReceiver")) {
                receiverInfo = resolveInfo;
                break;
            }
        }
        
        if (receiverInfo == null) {
            throw new IllegalStateException("PushBroadcastReceiver name path is not correct.");
        }
        
        String serviceName = PushConfig.instance().getNotificationIntentServicePath();
        ComponentName component_name = new ComponentName(context.getPackageName(), serviceName);
        // Only state 0, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, passes; a component whose
        // enabled state was set explicitly at runtime throws.
        int status=pm.getComponentEnabledSetting(component_name);
        if(status!=0) {
            throw new IllegalStateException("Manifest file not declare a service to handle the received message, this may cause that your application can not receive the message.");
        }
    }
    
    private static void checkReceiver(Context context,
            Set<String> allowedReceivers, String action) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        Intent intent = new Intent(action);
        // The query is limited to this package, so receivers of other apps never take part in the
        // check.
        intent.setPackage(packageName);
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent,
            PackageManager.GET_INTENT_FILTERS);
        if (receivers.isEmpty()) {
            throw new IllegalStateException("No receivers for action " + action);
        }
        LogUtil.verbose("com.pelvavia.android.push.gcm", "Found " + receivers.size()
            + " receivers for action " + action);
        // A single resolved receiver outside allowedReceivers is enough to throw, and so is an
        // empty result.
        for (ResolveInfo receiver : receivers) {
            String name = receiver.activityInfo.name;
            if (!allowedReceivers.contains(name)) {
                throw new IllegalStateException("Receiver " + name + " is not set with permission "
                    + "com.google.android.c2dm.permission.SEND");
            }
        }
    }
    
    private static String getFlatSenderIds(String ... senderIds) {
        // Joins ids with commas, e.g. ("a", "b", "c") gives "a,b,c"; a null or empty array throws
        // IllegalArgumentException.
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        StringBuilder builder = new StringBuilder(senderIds[0]);
        for (int i=1; i<senderIds.length; i++) {
            builder.append(',').append(senderIds[i]);
        }
        return builder.toString();
    }
}
