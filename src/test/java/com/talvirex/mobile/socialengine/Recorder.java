/*
 * Records SDK listener callbacks in order for the socialengine tests. await lets a test block
 * until the asynchronous flow ends.
 */
package com.talvirex.mobile.socialengine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvirex.mobile.socialengine.controller.listeners.SnsListeners;

import java.util.ArrayList;
import java.util.List;

/** Test listener: records the calls ("start", "progress", "finish", "error") and the last finish / error value. */
public class Recorder implements SnsListeners.SnsSsoListener {
    public final List<String> calls = new ArrayList<>();
    public Object finished, error;

    @Override public void onStart() { calls.add("start"); }
    @Override public void onProgress() { calls.add("progress"); }
    @Override public void onFinish(Object data) { calls.add("finish"); finished = data; }
    @Override public void onError(Object e) { calls.add("error"); error = e; }

    /** Runs the main looper until a finish or an error arrives (at most 10 s). */
    public Recorder await() throws InterruptedException {
        // The loop runs 500 passes of 20 ms, about 10 s. If nothing arrives it returns anyway with
        // both values null, so the caller's assertion is what fails.
        for (int i = 0; i < 500 && finished == null && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return this;
    }
}
