/*
 * Provides thin static wrappers over android.util.Log, one per level, with overloads that also log
 * a throwable's stack trace.
 */
package com.pelvavia.android.log;

import android.util.Log;

/**
 * The SDK's logging entry: every message goes to logcat under the dotted tag the caller gives,
 * e.g. "com.pelvavia.android.unhandled".
 */
public final class LogUtil {

    private LogUtil() {}

    public static void verbose(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so callers may pass null.
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable t) {
        // With only a throwable given, its toString() serves as the message.
        Log.e(tag, String.valueOf(t), t);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
