/*
 * Android test case with one test method that runs on the UI thread.
 */
package com.briralix.fleetadsdk.service.task.test;

import android.test.AndroidTestCase;
import android.test.UiThreadTest;

public class Test extends AndroidTestCase {

    @UiThreadTest
    public void testAsyncTaskPlus() throws InterruptedException {


    }
}
