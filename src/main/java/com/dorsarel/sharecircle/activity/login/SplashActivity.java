/*
 * onCreate starts five reference-list requests, each with its own ReferenceListHandler, and they
 * count down the shared mPending. Every handler calls onListDone whatever the result. Only the
 * call that brings the count to zero chooses the next screen and opens it on the UI thread. The
 * choice rests on the followed categories saved in XCircleApplication.
 */
package com.dorsarel.sharecircle.activity.login;

import android.content.Intent;
import android.os.Bundle;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.WelcomeActivity;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.activity.main.MainActivity;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.model.Category;
import com.dorsarel.sharecircle.model.ExchangeMethod;
import com.dorsarel.sharecircle.model.Location;
import com.dorsarel.sharecircle.model.Quality;
import com.dorsarel.sharecircle.model.Tag;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The launcher. While the logo shows, it loads the reference lists (categories, locations, qualities,
 * exchange methods, tags) from the server into the local database, replacing what was there. When every
 * request has finished, successful or not, it opens the introduction (WelcomeActivity) if the user has
 * not chosen the categories to follow yet, else the main screen.
 */
public class SplashActivity extends XCircleBaseActivity {

    /**
     * Atomic because the handlers' onFinish calls may come on different threads; decrementAndGet
     * guarantees that exactly one caller sees zero.
     */
    private final AtomicInteger mPending = new AtomicInteger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Must equal the number of requests started below, and is set before any of them goes out.
        // If the count is too high, or an early reply counts down from 0 to -1, zero is never
        // reached and the splash stays open.
        mPending.set(5);
        APIConnectionManager.getCategoryList(new ReferenceListHandler(Category.class));
        APIConnectionManager.getLocationList(-1, -1, "", "", new ReferenceListHandler(Location.class));
        APIConnectionManager.getQuality(new ReferenceListHandler(Quality.class));
        APIConnectionManager.getExchangeMethod(new ReferenceListHandler(ExchangeMethod.class));
        APIConnectionManager.getTagList(new ReferenceListHandler(Tag.class));
    }

    private void onListDone() {
        if (mPending.decrementAndGet() != 0) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the user has already left the splash while the lists were loading, no next
                // screen is opened.
                if (isFinishing()) {
                    return;
                }
                Intent intent;
                if (XCircleApplication.getPrivateCategory().isEmpty()) {
                    intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                } else {
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                }
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Stores one reference list: the table is emptied and refilled with what the server sent.
     */
    private class ReferenceListHandler implements APIConnectionManager.ConnectionHandler {
        private final Class<?> mTable;

        ReferenceListHandler(Class<?> table) {
            mTable = table;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
            // Only a successful, non-empty list replaces the table. A failure or an empty reply
            // keeps the rows already stored.
            if (APIConnectionManager.ConnectionResult.OK == result && responseObj instanceof List
                    && !((List<?>) responseObj).isEmpty()) {
                // Emptied first so rows the server no longer sends do not stay next to the new
                // ones that syncObjects writes.
                DBCache.getInstance().removeAll(mTable);
                DBCache.getInstance().syncObjects((List<?>) responseObj);
            }
            // Reached on every path, failures included, so one failed request cannot keep the
            // splash open.
            onListDone();
        }
    }
}
