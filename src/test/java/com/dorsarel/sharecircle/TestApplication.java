package com.dorsarel.sharecircle;

import org.robolectric.shadows.ShadowView;

import stubs.ApiServer;
import stubs.CollectorServer;
import stubs.PushServer;
import stubs.SnsServer;

/**
 * The app's own application, as Robolectric runs it in the tests and the start (robolectric.properties names it):
 * the replacement servers start on 127.0.0.1 and the settings point at them before the app reads them. View
 * animations run as the framework runs them (on draws): the feed header starts a new endless spin on each layout,
 * and Robolectric's own runner would play each on frames that move the clock on without end.
 */
public class TestApplication extends XCircleApplication {
    @Override
    public void onCreate() {
        ApiServer.shared();
        CollectorServer.shared();
        PushServer.shared();
        SnsServer.shared();
        ShadowView.setUseRealViewAnimations(true);
        super.onCreate();
    }
}
