package com.dorsarel.sharecircle.activity.account;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.activity.login.SplashActivity;
import com.dorsarel.sharecircle.databse.DBCache;

import org.robolectric.Robolectric;

/** What the account tests share: the app started (reference lists loaded). */
final class AccountTests {
    private AccountTests() {
    }

    /** Runs the launcher until it has stored the locations and categories from the server. */
    static void startApp() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppTests.waitFor(() -> !DBCache.getInstance().getLocations(0).isEmpty()
                && !DBCache.getInstance().getCategories().isEmpty());
    }
}
