/*
 * Tracks the live screens as Handler objects in stack order, with the last registered one on top,
 * and maps each handler to its Activity. Screens register when created and unregister when
 * destroyed, and the current Activity follows the top of the stack. Messages go either to the top
 * handler only or to every handler; sending to every handler is how HANDLER_FINISH_SCREEN closes
 * screens.
 */
package com.briralix.fleetadsdk.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIHandler {

    public static final String HANDLER_MESSAGE_MESSAGE = "HANDLER_MESSAGE_MESSAGE";
    
    /**
     * Message.what value that BaseActivity handles by calling finish().
     */
    public static final int HANDLER_FINISH_SCREEN = 0x1000001;

    private static UIHandler mUIHandler = null;

    /**
     * Order is the stack: index size-1 is the top screen, and postToCurrentUI sends to it.
     */
    public List<Handler> mActiveUIList = new ArrayList<Handler>();

    /**
     * Set to the activity of the last register call, and to the new top after an unregister; null
     * once the list is empty.
     */
    private Activity mCurrentUI;

    private final Map<Handler, Activity> mActivities = new HashMap<Handler, Activity>();

    private UIHandler() {

    }

    public final static synchronized UIHandler getInstance() {

        if (null == mUIHandler) {
            mUIHandler = new UIHandler();
        }

        return mUIHandler;
    }

    public final synchronized void register(Handler handler, Activity activity) {

        if (null != handler) {
            mCurrentUI = activity;
            mActivities.put(handler, activity);

            // A handler already in the list is moved to the top: with [H1,H2,H3], registering H1
            // again gives [H2,H3,H1].
            for (int i = 0; i < mActiveUIList.size(); i++) {
                if (handler == mActiveUIList.get(i)) {

                    mActiveUIList.remove(handler);
                    mActiveUIList.add(handler);
                    return;
                }
            }

            Log.v("UIHandler", "register: " + activity.toString() + "  " + handler.toString());

            mActiveUIList.add(handler);
        }

    }

    public final synchronized void unRegisterHandler(Handler handler) {
        if (null != handler) {
            for (int i = 0; i < mActiveUIList.size(); i++) {
                if (handler == mActiveUIList.get(i)) {
                    Log.v("UIHandler",
                            "unRegisterHandler: " + mActiveUIList.get(i).toString());
                    mActiveUIList.remove(i);
                    mActivities.remove(handler);
                    // The screen now on top becomes the current one.
                    mCurrentUI = mActiveUIList.isEmpty() ? null
                            : mActivities.get(mActiveUIList.get(mActiveUIList.size() - 1));
                    return;
                }
            }
        }
    }

    public final synchronized boolean postToCurrentUI(Message msg) {
        // Returns false when msg is null, when the list is empty, or when sendMessage fails.
        boolean result = false;

        if (null == msg) {
            return result;
        }

        if (mActiveUIList.size() > 0) {
            Handler handler = mActiveUIList.get(mActiveUIList.size() - 1);
            result = handler.sendMessage(msg);
        }

        return result;
    }
    
    public Activity getCurrentUI() {
        
        return mCurrentUI;
    }
    
    public void finishAllUI(){
        // Walks from top to bottom. sendMessage only queues each message, so the activities finish
        // and unregister later, not while this loop reads the list.
        for (int i = mActiveUIList.size() - 1; i >= 0; i--) {
            
            Log.v("UIHandler", "finishAllUI: " + mActiveUIList.get(i).toString());
            Log.v("UIHandler", "Activity Amount: " + mActiveUIList.size());
                
            Handler handler = mActiveUIList.get(i);
                
            Message msgFinish = Message.obtain();
            msgFinish.what = HANDLER_FINISH_SCREEN;
            handler.sendMessage(msgFinish);
            
        }
    }
    
    /**
     * Same as finishAllUI, but skips currentHandler (compared by reference), so that screen stays
     * open.
     */
    public void finishAllUIBesidesCurrentUI(Handler currentHandler) {
        
        for (int i = mActiveUIList.size() - 1; i >= 0; i--) {
            
            Log.v("UIHandler", "finishAllUI: " + mActiveUIList.get(i).toString());
            Log.v("UIHandler", "Activity Amount: " + mActiveUIList.size());
                
            Handler handler = mActiveUIList.get(i);
            
            if (currentHandler != handler) {
                Message msgFinish = Message.obtain();
                msgFinish.what = HANDLER_FINISH_SCREEN;
                handler.sendMessage(msgFinish);
            }
            
        }
    }
}
