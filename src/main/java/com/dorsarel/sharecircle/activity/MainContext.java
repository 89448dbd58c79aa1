/*
 * Holds a process-wide Context and one shared EventController in static fields; initial stores the
 * context on every call but creates the controller only the first time.
 */
package com.dorsarel.sharecircle.activity;

import android.content.Context;

import com.dorsarel.sharecircle.util.EventController;

public class MainContext {

    public enum MainEvent {LOGIN, LOGOUT, PUSH_REGISTER};
    
    public static Context sContext;
    public static EventController sController;
    
    public static void initial(Context context) {
        MainContext.sContext = context;
        if (null == MainContext.sController) {
            MainContext.sController = new EventController("EventController(Main)");
        }
    }
}
