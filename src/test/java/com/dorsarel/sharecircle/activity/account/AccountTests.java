package com.dorsarel.sharecircle.activity.account;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.activity.login.SplashActivity;
import com.dorsarel.sharecircle.databse.DBCache;

import org.robolectric.Robolectric;

import stubs.ApiServer;
import stubs.ApiStore;

/** What the account tests share: the app started (reference lists loaded), and a look at a server user. */
final class AccountTests {
    private AccountTests() {
    }

    /** Runs the launcher until it has stored the locations and categories from the server. */
    static void startApp() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppTests.waitFor(() -> !DBCache.getInstance().getLocations(0).isEmpty()
                && !DBCache.getInstance().getCategories().isEmpty());
    }

    static ApiStore.User user(String key) {
        ApiStore store = ApiServer.shared().store();
        synchronized (store) {
            return store.user(key);
        }
    }
}
