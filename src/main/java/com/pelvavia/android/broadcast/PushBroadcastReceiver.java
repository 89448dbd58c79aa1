/*
 * Routes system broadcasts and push intents to the push machinery. Boot, user-present and
 * package-replaced actions start the push service. Connectivity changes switch the xgcm network
 * state, and a restored connection also restarts the service and location tracking. Receive and
 * geofence push intents go to the intent service class the app configured. Debug intents log their
 * text, and package removal restarts the service with the affected package. Any exception is
 * caught and logged, so none escapes onReceive.
 */
package com.pelvavia.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvavia.android.PushConfig;
import com.pelvavia.android.PushManager;
import com.pelvavia.android.http.NetworkStatus;
import com.pelvavia.android.location.PushLocationManager;
import com.pelvavia.android.log.LogUtil;
import com.pelvavia.android.service.CoreMsgIntentService;
import com.pelvavia.android.util.StrUtil;
import com.pelvavia.android.xgcm.XgcmManager;

public class PushBroadcastReceiver extends BroadcastReceiver {
    private final String RECEIVER_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    private final String RECEIVER_USER_PRESENT = "android.intent.action.USER_PRESENT";

    @Override
    public void onReceive(Context context, Intent i) {
        try {
            String action = i.getAction();
            if (StrUtil.isEqual(action, RECEIVER_BOOT_COMPLETED)
                    || StrUtil.isEqual(action, RECEIVER_USER_PRESENT)
                    || StrUtil.isEqual(action, "android.intent.action.PACKAGE_REPLACED")) {
                LogUtil.debug("com.pelvavia.android.notification", "Receiver RECEIVER_USER_PRESENT");
                // The context is stored only when none is set yet, so an existing application
                // context is kept.
                if (PushManager.getApplicationContext() == null) {
                    PushManager.setApplicationContext(context);
                }
                PushManager.startPushService(context);
            } else if (StrUtil.isEqual(action, "android.net.conn.CONNECTIVITY_CHANGE")) {
                LogUtil.debug("com.pelvavia.android.notification", "Receiver CONNECTIVITY_ACTION");
                // Only the connected branch restarts the service and location tracking; when the
                // connection is lost, only xgcm is told.
                if (NetworkStatus.isConnected(context)) {
                    XgcmManager.instance().networkOn();
                    PushManager.startPushService(context);
                    PushLocationManager.init(context).start();
                } else {
                    XgcmManager.instance().networkOff();
                }
            } else if (StrUtil.isEqual(action, "com.pelvavia.push.android.intent.RECEIVE")
                    || StrUtil.isEqual(action, "com.pelvavia.push.android.intent.GEOFENCE")) {
                LogUtil.info("com.pelvavia.android.notification",
                        "Receiver received new message from pelvavia:" + action);
                // The handler class comes from configuration, so the app chooses which service
                // processes the message; the original intent is passed on unchanged.
                String className = PushConfig.instance().getAppIntentServicePath();
                CoreMsgIntentService.runIntentInService(context, i, className);
            } else if (StrUtil.isEqual(action, "com.pelvavia.push.android.intent.DEBUG_MESSAGE")) {
                String debugMsg = i.getStringExtra("content");
                // Empty or missing content produces no log entry.
                if (!StrUtil.isEmpty(debugMsg)) {
                    LogUtil.debug("com.pelvavia.android.notification.debug", debugMsg);
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                LogUtil.info("com.pelvavia.android.push",
                        "receive package removed intent: " + i.getBooleanExtra(Intent.EXTRA_REPLACING, false));
                // When the removal is part of a reinstall, no package name is passed; otherwise
                // the removed package's name is passed.
                if (i.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    PushManager.startPushService(context, null);
                } else {
                    Uri appData = i.getData();
                    String pkgName = null;
                    if (appData != null) {
                        // For a package URI such as "package:com.example.app", the scheme-specific
                        // part is "com.example.app".
                        pkgName = appData.getSchemeSpecificPart();
                    }
                    PushManager.startPushService(context, pkgName);
                }
            }
        } catch (Exception e) {
            // Any failure in the branches above ends here, so a bad intent is logged and the
            // broadcast completes normally.
            LogUtil.error("com.pelvavia.android.unhandled", e);
        }
    }

}
