/*
 * Every method tests one static flag before writing, so with debug off a call costs only that test
 * plus whatever string the caller already built.
 */
package com.briralix.analytics.util;

import android.util.Log;

/**
 * The SDK's log, written to android.util.Log under Constants.TAG. Silent until
 * AeAgent.openAELog() turns it on.
 */
public class Logger {
	/**
	 * Starts false; only setDebug changes it.
	 */
	private static boolean debug = false;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static void d(String msg) {
		if (debug) {
			Log.d(Constants.TAG, msg);
		}
	}

	public static void w(String msg) {
		if (debug) {
			Log.w(Constants.TAG, msg);
		}
	}

	public static void w(String msg, Throwable tr) {
		if (debug) {
			Log.w(Constants.TAG, msg, tr);
		}
	}

	public static void e(String msg) {
		if (debug) {
			Log.e(Constants.TAG, msg);
		}
	}

	public static void e(String msg, Throwable tr) {
		if (debug) {
			Log.e(Constants.TAG, msg, tr);
		}
	}
}
