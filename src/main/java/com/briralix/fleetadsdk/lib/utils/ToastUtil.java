/*
 * Posts every toast through one handler bound to the main looper, so showMessage returns at once
 * and the toast appears on a later main-thread turn.
 */
package com.briralix.fleetadsdk.lib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.briralix.fleetadsdk.BaseApplication;

/**
 * 提示工具类: shows a short toast with the application context. Callers run on HTTP pool threads
 * too, so the toast is always posted to the main thread.
 */
public class ToastUtil {

	/**
	 * Bound to the main looper whichever thread first loads the class.
	 */
	private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static void showMessage(final String message) {
		final Context context = BaseApplication.getContext();
		// Nothing to show with before the application has been created.
		if (context == null) {
			return;
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
