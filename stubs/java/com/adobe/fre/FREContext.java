/*
 * Stand-in for Adobe AIR's FREContext (com.adobe.fre), the host that loads a native extension; AIR itself
 * can't be had here. The host (or a test doing AIR's part) makes one with the activity it runs in; status
 * events dispatched to ActionScript are kept in order.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
    private Activity activity;
    private final List<String[]> statusEvents = new ArrayList<String[]>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /** Called by the host when it binds the context to its activity. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * This stub only records the pair. AIR's FREContext delivers it to ActionScript as a
     * StatusEvent.
     */
    public void dispatchStatusEventAsync(String code, String level) {
        synchronized (statusEvents) {
            statusEvents.add(new String[] {code, level});
        }
    }

    /** The {code, level} pairs dispatched so far. */
    public List<String[]> getStatusEvents() {
        synchronized (statusEvents) {
            return new ArrayList<String[]>(statusEvents);
        }
    }
}
