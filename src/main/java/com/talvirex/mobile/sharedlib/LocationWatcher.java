/*
 * Callback through which getRealLocation delivers a single location fix, or null.
 */
package com.talvirex.mobile.sharedlib;

import android.location.Location;

/** Receives the fix asked for with Sharedlib.getRealLocation; null when none can be had. */
public interface LocationWatcher {
	void onLocationReceived(Location location);
}
