/*
 * Shares one handler across all pages: getInstance swaps in the latest context and page name, and
 * init records the default handler in place at that moment so a crash can be passed on after it is
 * reported.
 */
package com.briralix.analytics;

import android.content.Context;

import com.briralix.analytics.util.Logger;

/**
 * Handler that enableAutoCatchException puts on the thread calling trackPageBegin: it records the
 * uncaught exception with AeAgent.reportError, gives the log writer a moment to store it, then
 * hands the exception on to the default handler (which ends the process on Android).
 */
public class AeExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final long STORE_WAIT_MILLIS = 1000L;
	private static AeExceptionHandler instance;
	private Context context;
	private String pageName;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private AeExceptionHandler() {
	}

	public static synchronized AeExceptionHandler getInstance(Context ctx, String pageName) {
		if (instance == null) {
			instance = new AeExceptionHandler();
		}
		instance.context = ctx;
		instance.pageName = pageName;
		return instance;
	}

	public AeExceptionHandler init() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping itself keeps a repeated init, made after this handler is installed, from making
		// it its own next handler and looping on a crash.
		if (current != this) {
			defaultHandler = current;
		}
		return this;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.e("uncaught exception on page " + pageName, ex);
		AeAgent.reportError(context, ex);
		try {
			// Blocks the crashing thread for a second; an interrupt ends the wait early, and the
			// flag is restored before the exception is handed on.
			Thread.sleep(STORE_WAIT_MILLIS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
