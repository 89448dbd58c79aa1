/*
 * Application subclass that exposes itself statically as a global Context and keeps a demo-user
 * flag. It also runs a timeout for a shared waiting dialog. startWaitingDialog shows a
 * ProgressDialogBox on the current UI activity and starts a Timer. Every 60 seconds the Timer
 * sends a message to RefreshHandler, which stops the dialog if it is still running.
 * stopWaitingDialog stops the dialog and cancels the Timer once no dialog is left running.
 * getContext returns null until onCreate has run.
 */
package com.briralix.fleetadsdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.briralix.fleetadsdk.service.UIHandler;
import com.briralix.fleetadsdk.view.ProgressDialogBox;

import java.util.Timer;
import java.util.TimerTask;

public class BaseApplication extends Application {
	private static BaseApplication mInstance;

	/**
	 * Static, so every instance reads and writes the same flag even though the accessors are
	 * instance methods.
	 */
	private static boolean mDemo = true;

	private static Timer mRefreshTimer;
	private static RefreshTimerTask mRefreshTask;
	private static RefreshHandler mHandler;
	/**
	 * Multiplied by 1000 when scheduling, which gives a 60,000 ms delay and period.
	 */
	private static final int DIALOG_TIMEOUT_CHECKER_PERIOD = 60; //seconds
	private static final int MESSAGE_DIALOG_TIMEOUT_CHECKER = 0;

	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static Context getContext() {
		return mInstance;
	}

	/**
	 * Needs onCreate to have run, since it reads through getContext. Returns true when ANDROID_ID
	 * is null or the build product is "sdk".
	 */
	public static boolean isEmulator() {
		String androidId = android.provider.Settings.Secure.getString(
				BaseApplication.getContext().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		if (androidId == null
				|| "sdk".equals(android.os.Build.PRODUCT))
			return true;

		return false;
	}

	public boolean isDemoUser() {
		return mDemo;
	}

	public void setDemoUser(boolean demo) {
		mDemo = demo;
	}

	public static void initHandler(Application application) {
		// A Handler built with no arguments binds to the calling thread's Looper, so this keeps
		// the handler on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException(
					"Cannot instantiate outside UI thread.");
		}
		mHandler = new RefreshHandler();
	}
	public static void startWaitingDialog(Context context) {
		try {
			final ProgressDialogBox progressDialogBox = ProgressDialogBox
					.getProgressDialogBox(context);

			if (progressDialogBox != null) {
				UIHandler.getInstance().getCurrentUI().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							progressDialogBox.start("Loading...");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			// Created lazily here, the handler binds to the looper of the calling thread. Creating
			// it on a thread without one throws, and the outer catch swallows that.
			if (mHandler == null) {
				mHandler = new RefreshHandler();
			}

			// Cancels any earlier timer first, so repeated starts restart the 60 s countdown
			// instead of adding a second timer.
			stopTimerTask();
			mRefreshTask = new RefreshTimerTask();
			mRefreshTimer = new Timer();
			mRefreshTimer.schedule(mRefreshTask, 1000 * DIALOG_TIMEOUT_CHECKER_PERIOD,
					1000 * DIALOG_TIMEOUT_CHECKER_PERIOD);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopWaitingDialog(Context context) {
		try {
			ProgressDialogBox progressDialogBox = ProgressDialogBox
					.getProgressDialogBox(context);
			if (progressDialogBox != null) {
				progressDialogBox.stop();
			}
			// The timer is cancelled once no waiting dialog is left running.
			if (!ProgressDialogBox.isProgressDialogRunning()) {
				stopTimerTask();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Nulling the timer lets a later call skip cancellation. The task is cancelled with the timer,
	 * so no further messages are sent.
	 */
	private static void stopTimerTask(){
    	if(mRefreshTimer != null){
    		mRefreshTimer.cancel();
    		mRefreshTask.cancel();
    		mRefreshTimer = null;
    	}
    }
	/**
	 * Runs on the Timer's background thread, so it only posts a message and leaves the dialog work
	 * to the handler's thread.
	 */
	static class RefreshTimerTask extends TimerTask {
        public void run() {
        		if (mHandler != null) {
        			mHandler.sendEmptyMessage(MESSAGE_DIALOG_TIMEOUT_CHECKER);
        		}
        }
	}

	static class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case MESSAGE_DIALOG_TIMEOUT_CHECKER : {
					// A dialog still open at a tick is stopped, so it lasts at most one period
					// after the latest start. stopWaitingDialog then cancels the timer if none
					// remain.
					if (ProgressDialogBox.isProgressDialogRunning()) {
						stopWaitingDialog(getContext());
					}
				}
				break;
				default:break;
			}
		}
	};
}
