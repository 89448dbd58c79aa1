/*
 * Handles uncaught exceptions by printing the stack trace and, when a current UI context exists,
 * starting a thread that runs the registered crash callback. Otherwise it passes the exception to
 * the handler that was the default when the singleton was built. The first call to
 * getAppExceptionHandler creates the instance and stores the callback.
 */
package com.briralix.fleetadsdk.exception;

import android.content.Context;

import com.briralix.fleetadsdk.service.UIHandler;

import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandle implements UncaughtExceptionHandler {
	
	private static CrashCallBack mCrashCallBack;
	
	
	private static CrashHandle mInstance = null;
	private UncaughtExceptionHandler defaultCH;
	
	
	private CrashHandle(){
		// Captures the default handler at construction, before anything else replaces it.
		defaultCH = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		if(!handleException(ex) && defaultCH != null){
			defaultCH.uncaughtException(thread, ex);
		}
	}

	
	private boolean handleException(Throwable ex){
		boolean b = false;
		if (ex != null){
			Context context = UIHandler.getInstance().getCurrentUI();
			if(context != null){
				new Thread() {
					public void run() {
						mCrashCallBack.onCrash();
					}
				}.start();
				b = true;
			}
		}
		return b;
	}
	
	
	
	
	public static CrashHandle getAppExceptionHandler(CrashCallBack callBack){
		// Only the first call's callback is kept; later arguments are ignored.
		if(mInstance == null){
			mCrashCallBack = callBack;
			mInstance = new CrashHandle();
		}
		return mInstance;
	}
	
	
}
