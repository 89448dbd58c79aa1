/*
 * String.valueOf turns a null message or throwable into the text "null" before it reaches Log.
 */
package com.briralix.fleetadsdk.lib.utils;

import android.util.Log;

/**
 * 日志工具类: thin wrapper over android.util.Log with the caller's tag.
 */
public class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void error(String tag, Throwable throwable) {
		Log.e(tag, String.valueOf(throwable), throwable);
	}
}
