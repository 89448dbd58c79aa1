/*
 * Drives the app's start-up under Robolectric against the stub API and collector servers.
 * SplashActivity runs until it finishes, and the test reads the Intent it started.
 * WelcomeActivity's pages and category picks are exercised, then MainActivity's guide, update
 * dialog and tabs are checked. A simulated location fix and the splash page's analytics entry are
 * followed to where they are stored. Server replies arrive on other threads, so every check on
 * their effects goes through AppTests.waitFor.
 */
package com.dorsarel.sharecircle;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briralix.analytics.AeAgent;
import com.dorsarel.sharecircle.activity.WelcomeActivity;
import com.dorsarel.sharecircle.activity.login.SplashActivity;
import com.dorsarel.sharecircle.activity.main.MainActivity;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.model.Category;
import com.dorsarel.sharecircle.model.Profile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.ApiServer;
import stubs.CollectorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: Splash to Welcome or the main screen, the main screen's shell, the location fix, page tracking. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // The store is shared by every test in the process, so it is emptied first; otherwise
        // users and circles from earlier tests would change the counts asserted below. Only the
        // test that raises the version to 2.0 expects an update dialog.
        ApiServer.shared().reset();
        ApiServer.shared().setLatestVersion("1.0", "");
    }

    /**
     * Builds and runs SplashActivity, blocks in waitFor until it finishes itself, and returns the
     * Intent it started so the caller can read the target class.
     */
    private static Intent splashToNext() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTests.waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunLoadsListsAndChoosesThreeCategories() {
        Intent next = splashToNext();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The expected count comes from the server's own store, so the assertion holds whatever
        // number of categories the stub serves.
        int categories = ApiServer.shared().store().categories.size();
        assertEquals(categories, DBCache.getInstance().getCategories().size());
        assertFalse(DBCache.getInstance().getLocations(0).isEmpty());

        // The Welcome screen is built from the splash's Intent, so it gets whatever extras the
        // splash passed on.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        // One frame lets the pager lay out its pages before its adapter and texts are read.
        AppTests.frame();
        ViewPager pager = welcome.findViewById(R.id.welcome_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(texts(pager).contains("探索你的小区、学校、公司"));
        // The category list sits on the third page and is only found after the pager moves there,
        // hence the wait.
        pager.setCurrentItem(2);
        AppTests.waitFor(() -> welcome.findViewById(R.id.welcome_category_List) != null);
        FlowLayout list = welcome.findViewById(R.id.welcome_category_List);
        TextView button = welcome.findViewById(R.id.welcome_btn);
        assertEquals(categories, list.getChildCount());
        // Two picks leave the button disabled and the third enables it, so three is the fewest the
        // page accepts.
        for (int i = 0; i < 2; i++) {
            ((ViewGroup) list.getChildAt(i)).getChildAt(0).performClick();
        }
        assertFalse(button.isEnabled());
        ((CheckBox) ((ViewGroup) list.getChildAt(2)).getChildAt(0)).performClick();
        assertTrue(button.isEnabled());
        button.performClick();

        // Picks were made in list order from index 0, so the first saved entry matches the first
        // cached category.
        List<Category> saved = XCircleApplication.getPrivateCategory();
        assertEquals(3, saved.size());
        assertEquals(DBCache.getInstance().getCategories().get(0).name, saved.get(0).name);
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    /** With no categories cached, the introduction's category page, built first, fills once they arrive. */
    @Test
    public void categoryPageFillsWhenCategoriesComeFromTheNetwork() {
        // Clearing the cache makes WelcomeActivity fetch categories instead of reading them.
        DBCache.getInstance().removeAll(Category.class);
        WelcomeActivity welcome;
        // Holding the store's monitor keeps the server's reply back, so the list is first created
        // empty and is only filled after the lock is released.
        synchronized (ApiServer.shared().store()) {   // the server answers only once the page is built
            welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            AppTests.waitFor(() -> welcome.findViewById(R.id.welcome_category_List) != null);
        }
        int categories = ApiServer.shared().store().categories.size();
        // Looks the list up again on each poll and compares its size with the server's count,
        // because the reply, not the build, fills it.
        AppTests.waitFor(() -> ((ViewGroup) welcome.findViewById(R.id.welcome_category_List)).getChildCount()
                == categories);
        FlowLayout list = welcome.findViewById(R.id.welcome_category_List);
        for (int i = 0; i < 3; i++) {
            ((ViewGroup) list.getChildAt(i)).getChildAt(0).performClick();
        }
        assertTrue(((TextView) welcome.findViewById(R.id.welcome_btn)).isEnabled());
        // The fetched categories are also written into the cache.
        assertEquals(categories, DBCache.getInstance().getCategories().size());
    }

    @Test
    public void laterRunGoesToMainWithUserAndCategoriesRestored() {
        // Signing in stores the user, which the onCreate call below reads back.
        int userId = AppTests.signIn("later").userId;
        // The stub store holds categories as JSON, so Gson turns them into Category objects before
        // the first three are saved as the user's picks.
        List<Category> all = new Gson().fromJson(ApiServer.shared().store().categories,
                new TypeToken<List<Category>>() { }.getType());
        XCircleApplication.savePrivateCategory(all.subList(0, 3));
        // A blank Profile replaces the signed-in one, so the assertion below shows that onCreate
        // restored the saved user.
        XCircleApplication.mCurrentUser = new Profile();
        RuntimeEnvironment.getApplication().onCreate();   // the app's next start
        assertEquals(userId, XCircleApplication.mCurrentUser.userId);
        // With both a user and saved categories, the splash goes straight to MainActivity and
        // skips Welcome.
        assertEquals(MainActivity.class.getName(), splashToNext().getComponent().getClassName());
    }

    @Test
    public void mainShellTabsGuideAndDailyVersionCheck() {
        // A newer version with notes makes the main screen offer an update.
        ApiServer.shared().setLatestVersion("2.0", "更快");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = first.get();
        // The guide overlay shows on a first open and hides on a tap; the second MainActivity
        // below checks that the tap was remembered.
        View guide = main.findViewById(R.id.main_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        AppTests.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(texts(update.getWindow().getDecorView()).contains("新版本提示"));
        update.findViewById(R.id.confirm_submit).performClick();
        // Confirming starts an Intent whose data is the download URL the stub serves.
        assertEquals("http://app-download.example/", shadowOf(main).getNextStartedActivity().getDataString());

        // The tab pager is the first child of main_container; the message tab selects page 1 and
        // the waterfall tab page 0.
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.main_container)).getChildAt(0);
        main.findViewById(R.id.main_tab_message).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.main_tab_waterfall).performClick();
        assertEquals(0, pager.getCurrentItem());
        // The first screen is torn down before the second start, so only one MainActivity reacts
        // to later events.
        first.pause().stop().destroy();

        // Resetting drops the first dialog, so getLatestDialog returns null unless the second
        // screen opens a new one.
        ShadowDialog.reset();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.main_guide).getVisibility());
        // Lets about a second of wall-clock time pass, so a second version check would have time
        // to show its dialog.
        long end = System.currentTimeMillis() + 1000;
        AppTests.waitFor(() -> System.currentTimeMillis() > end);
        assertNull(ShadowDialog.getLatestDialog());   // checked once a day
    }

    @Test
    public void locationFixIsStored() {
        // MainActivity is built first, so it is already listening for location when the fix is
        // simulated.
        Robolectric.buildActivity(MainActivity.class).setup();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        // Compares with ==, so this passes only once the fix's latitude is stored unchanged.
        AppTests.waitFor(() -> XCircleApplication.latitude == 31.2304);
        assertEquals(121.4737, XCircleApplication.longitude, 1e-9);
        // Zeroing the field proves that the value after onCreate comes from storage, not from the
        // field the fix set.
        XCircleApplication.latitude = 0;
        RuntimeEnvironment.getApplication().onCreate();   // restored from what was saved
        assertEquals(31.2304, XCircleApplication.latitude, 1e-9);
    }

    @Test
    public void pagesReachTheCollectorByName() {
        CollectorServer collector = CollectorServer.shared();
        // Earlier tests' logs are cleared, so only this run's pages are searched.
        collector.clear();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppTests.waitFor(splash.get()::isFinishing);
        // Pausing the splash ends its page, and that end produces the activities log entry.
        splash.pause();
        // Each poll flushes the agent and waits 200 ms for the upload, then searches every log for
        // an activities entry named Splash.
        AppTests.waitFor(() -> {
            AeAgent.flush(RuntimeEnvironment.getApplication());   // the page's end is written by a thread
            SystemClock.sleep(200);
            return collector.logs().stream().anyMatch(log -> log.has("activities")
                    && "Splash".equals(log.getAsJsonObject("activities").get("name").getAsString()));
        });
    }

    /**
     * Collects the text of every TextView under view, depth first, one per line. Views that are
     * neither TextView nor ViewGroup add nothing, so contains() can find text on any page or
     * dialog.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
