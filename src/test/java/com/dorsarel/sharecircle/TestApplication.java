/*
 * Starts the stub servers and sets Robolectric's view and frame handling before the real
 * application's start-up runs.
 */
package com.dorsarel.sharecircle;

import com.dorsarel.sharecircle.activity.MainContext;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowView;

import stubs.ApiServer;
import stubs.CollectorServer;
import stubs.PushServer;
import stubs.SnsServer;

/**
 * The app's own application, as Robolectric runs it in the tests and the start (robolectric.properties names it):
 * the replacement servers start on 127.0.0.1 and the settings point at them before the app reads them. View
 * animations run as the framework runs them (on draws): the feed header starts a new endless spin on each layout,
 * and Robolectric's own runner would play each on frames that move the clock on without end. The Choreographer is
 * paused, so that a frame comes when the clock reaches its vsync, as on a device (AppTests.frame): unpaused, each
 * frame moves the clock on by itself, and a spin that lasted while a reply was awaited ran the clock minutes ahead,
 * each minute polling the unread counts again. Each test starts with a new event controller, as a new process
 * would: the screens of earlier tests are never destroyed, and their LOGIN handlers would each load their lists
 * again and queue behind this test's calls.
 */
public class TestApplication extends XCircleApplication {
    @Override
    public void onCreate() {
        ApiServer.shared();
        CollectorServer.shared();
        PushServer.shared();
        SnsServer.shared();
        ShadowView.setUseRealViewAnimations(true);
        ShadowChoreographer.setPaused(true);
        MainContext.sController = null;
        super.onCreate();
    }
}
