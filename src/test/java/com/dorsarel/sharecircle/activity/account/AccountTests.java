/*
 * Shared helpers for the account tests: one runs the app until the reference data is cached, the
 * other steps a wheel in the open city dialog.
 */
package com.dorsarel.sharecircle.activity.account;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.activity.login.SplashActivity;
import com.dorsarel.sharecircle.databse.DBCache;

import android.content.res.Resources;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the account tests share: the app started (reference lists loaded). */
final class AccountTests {
    private AccountTests() {
    }

    /** Runs the launcher until it has stored the locations and categories from the server. */
    static void startApp() {
        // Waits until both lists are non-empty, so the pickers and forms built later have choices
        // to show.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppTests.waitFor(() -> !DBCache.getInstance().getLocations(0).isEmpty()
                && !DBCache.getInstance().getCategories().isEmpty());
    }

    /** Turns a wheel of the city picker dialog on by one row, with a tap on its arrow that counts up. */
    static void turn(int pickerId) {
        // Needs the city dialog to be open; the wheel's up arrow is found by the framework's own
        // increment id, because the picker widget creates that button itself.
        View picker = ShadowDialog.getLatestDialog().findViewById(pickerId);
        picker.findViewById(Resources.getSystem().getIdentifier("increment", "id", "android")).performClick();
    }
}
