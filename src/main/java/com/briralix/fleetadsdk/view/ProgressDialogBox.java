/*
 * Keeps one shared wait box in the static mCurrent and hands it out through getProgressDialogBox,
 * which makes a new box for each new activity and stops the one before it. Callers then use start
 * and stop on the box they got. start builds the Dialog on its first call, sets the message and
 * shows it; stop dismisses it. mRunning follows that pair, so isProgressDialogRunning can answer
 * from any thread without touching the Dialog.
 */
package com.briralix.fleetadsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.briralix.fleetadsdk.R;

/**
 * The app-wide waiting dialog: a modal spinning icon with a message (common_wait_view). There is
 * one box at a time, bound to the activity that asked for it; a non-activity context (the
 * application) gets the current box, or null when there is none.
 */
public class ProgressDialogBox {

    /**
     * Read without the class lock by isProgressDialogRunning. That method copies it to a local
     * first, so a replacement made at the same moment cannot turn it null between the check and
     * the field read.
     */
    private static ProgressDialogBox mCurrent;

    private final Context mContext;
    private Dialog mDialog;
    /**
     * volatile because stop may run off the main thread while isProgressDialogRunning reads the
     * flag on another thread.
     */
    private volatile boolean mRunning = false;

    private ProgressDialogBox(Context context) {
        mContext = context;
    }

    public static synchronized ProgressDialogBox getProgressDialogBox(Context context) {
        // The same activity asking again, or any non-activity context, gets the existing box. For
        // example, the application context receives whichever activity's box is current.
        if (mCurrent != null && (mCurrent.mContext == context || !(context instanceof Activity))) {
            return mCurrent;
        }
        // A finishing activity gets no box, and mCurrent stays as it was, so a closing screen
        // never takes over the dialog.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        // A new screen takes the box over; the old screen's dialog is closed.
        if (mCurrent != null) {
            mCurrent.stop();
        }
        mCurrent = new ProgressDialogBox(context);
        return mCurrent;
    }

    public static boolean isProgressDialogRunning() {
        ProgressDialogBox current = mCurrent;
        return current != null && current.mRunning;
    }

    /**
     * Must run on the main thread.
     */
    public void start(String msg) {
        // The Dialog is built once per box and reused by later start calls; only the message text
        // and the icon rotation are renewed each time.
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.common_dialogue_style);
            mDialog.setContentView(R.layout.common_wait_view);
            mDialog.setCancelable(false);
        }
        ((TextView) mDialog.findViewById(R.id.wait_msg_txt)).setText(msg);
        ImageView icon = (ImageView) mDialog.findViewById(R.id.wait_icon_img);
        icon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.loading_rotation));
        mRunning = true;
        mDialog.show();
    }

    /**
     * May be called from any thread; Dialog.dismiss hands itself to the dialog's thread.
     */
    public void stop() {
        // Cleared before the null check, so isProgressDialogRunning reports false even when start
        // was never called and there is no Dialog to dismiss.
        mRunning = false;
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
