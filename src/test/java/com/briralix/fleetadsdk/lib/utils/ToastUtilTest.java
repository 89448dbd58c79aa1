/*
 * Calls ToastUtil.showMessage from a thread that is not the main thread, then runs the main
 * looper. The test checks that the toast still appears with the given text, so the message must be
 * handed to the main thread instead of shown on the caller's thread.
 */
package com.briralix.fleetadsdk.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briralix.fleetadsdk.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ToastUtilTest {

    @Test public void messageFromAWorkerThreadIsShownOnTheMainThread() throws Exception {
        Thread worker = new Thread(new Runnable() {
            @Override public void run() { ToastUtil.showMessage("请先打开网络连接"); }
        });
        worker.start();
        // Waits at most 10 s for the worker.
        worker.join(10000);
        // Runs whatever the worker posted to the main looper; until this call, the toast has not
        // been shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先打开网络连接", ShadowToast.getTextOfLatestToast());
    }
}
