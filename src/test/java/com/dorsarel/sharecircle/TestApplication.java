package com.dorsarel.sharecircle;

import stubs.ApiServer;
import stubs.CollectorServer;
import stubs.PushServer;
import stubs.SnsServer;

/**
 * The app's own application, as Robolectric runs it in the tests and the start (robolectric.properties names it):
 * the replacement servers start on 127.0.0.1 and the settings point at them before the app reads them.
 */
public class TestApplication extends XCircleApplication {
    @Override
    public void onCreate() {
        ApiServer.shared();
        CollectorServer.shared();
        PushServer.shared();
        SnsServer.shared();
        super.onCreate();
    }
}
