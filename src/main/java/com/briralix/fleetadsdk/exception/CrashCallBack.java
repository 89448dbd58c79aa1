/*
 * Callback whose onCrash runs on a new thread after an uncaught exception is intercepted.
 */
package com.briralix.fleetadsdk.exception;

public interface CrashCallBack {
	
	public void onCrash();
}
