/*
 * Holds helpers shared by the app's tests: making or fetching a user in the stub API store,
 * advancing the main looper one frame at a time, waiting on a condition with a 10 s limit, and
 * checking that the HTTP executor is idle. signIn ties them together. It signs in on the stub
 * server, saves the cookie, requests the profile through APIConnectionManager, and drives frames
 * until the callback delivers it. It then stores the result as the current user.
 */
package com.dorsarel.sharecircle;

import android.os.Looper;

import com.briralix.fleetadsdk.connection.http.HttpClientManager;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.model.Profile;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import stubs.ApiServer;
import stubs.ApiStore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app's tests share: waiting on the app's background calls, and a signed-in user. */
public final class AppTests {
    /**
     * Only static helpers; no instances.
     */
    private AppTests() {
    }

    /** The user with this key on the replacement server, made there at first use (as its sign-in makes one). */
    public static ApiStore.User user(String key) {
        ApiStore store = ApiServer.shared().store();
        // Done while holding the store's lock, so it does not interleave with other code that
        // synchronizes on the same store.
        synchronized (store) {
            return store.signIn(key);
        }
    }

    /**
     * Runs the main looper through the next frame. TestApplication pauses the Choreographer, so a layout or a draw
     * comes when the clock reaches the next vsync, as on a device, and the clock moves only as the tests move it.
     */
    public static void frame() {
        // Runs the main looper for one frame delay, so any vsync-timed layout or draw falls due.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    /**
     * Runs the app frame by frame (HTTP callbacks post to the main looper) until the condition holds, then one frame
     * more, which lays out what the last callback changed; fails after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, because the HTTP threads run in real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            frame();
            if (condition.getAsBoolean()) {
                // One more frame lays out what the last callback changed.
                frame();
                return;
            }
            // Checked after the condition, so a condition that holds right at the deadline still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Gives the HTTP worker threads real time to run.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** True when none of the app's HTTP calls is queued or running; their callbacks may still wait on the main looper. */
    public static boolean callsDone() {
        // Reads HttpClientManager's private static executor by reflection.
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(HttpClientManager.class, "mExecutor");
        // Both conditions are needed: no call running and none waiting in the queue.
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /**
     * Signs a user in on the server and leaves the app as LoginActivity does: the session cookie and the profile
     * (from GET /profile/) saved in XCircleApplication. The user is made on first sign-in.
     */
    public static Profile signIn(String key) {
        // Stores the cookie from the server's sign-in before the profile call, which sends it.
        XCircleApplication.saveCookie(ApiServer.shared().signIn(key));
        final AtomicReference<Object> result = new AtomicReference<Object>();
        APIConnectionManager.getProfileDetail(-1, new APIConnectionManager.ConnectionHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(APIConnectionManager.ConnectionResult r, Object responseObject) {
                // Stores the profile on OK and the result code otherwise, so the wait ends either
                // way. On a failure, the cast below then throws.
                result.set(r == APIConnectionManager.ConnectionResult.OK ? responseObject : r);
            }
        });
        waitFor(() -> result.get() != null);
        XCircleApplication.mCurrentUser = (Profile) result.get();
        XCircleApplication.saveCurrentProfile();
        return XCircleApplication.mCurrentUser;
    }
}
