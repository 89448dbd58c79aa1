/*
 * Helpers shared by the publish tests, all static. `reset` empties the stub server's store and
 * every piece of publish state the app keeps between screens, so each test should call it first.
 * `loadReferenceLists` must run before any screen that reads categories or qualities from
 * `DBCache`. The remaining helpers drive real screens through Robolectric shadows: they follow the
 * intents an activity started, click views and list rows, and answer the camera request with a
 * real JPEG. `addAddress` writes straight into the store under the same lock the server uses.
 */
package com.dorsarel.sharecircle.activity.publish;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.login.SplashActivity;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.task.ImageUploadQueue;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import stubs.ApiServer;
import stubs.ApiStore;

import static org.robolectric.Shadows.shadowOf;

/** What the publish tests share: a clean draft, reference lists, an address, and walking the app's own screens. */
final class PublishTests {
    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private PublishTests() {
    }

    /** Empties the server and the draft that the publish screens share. */
    static void reset() {
        ApiStore store = ApiServer.shared().store();
        // The stub server handles requests on other threads and reads the store under this same
        // monitor, so a reset must not interleave with a request in flight.
        synchronized (store) {
            store.reset();
        }
        // The draft singleton, its upload list, the global image queue and the draft saved by
        // `XCircleApplication` are all cleared, so nothing from one test's draft carries into the
        // next.
        PublishData.getInstantce().clear();
        PublishData.mUploadQueue.clear();
        ImageUploadQueue.clear();
        XCircleApplication.removePublishObject();
    }

    /**
     * True when the upload queue's task has ended. Its end, which lets the next upload start, comes on the main looper,
     * which Robolectric empties after each test: a test that ended first left the later tests' uploads unstarted.
     */
    static boolean uploadsEnded() {
        // Reads the private static field by reflection; a null task means nothing is uploading.
        return ReflectionHelpers.getStaticField(ImageUploadQueue.class, "mUploadTask") == null;
    }

    /**
     * Ends the app's delayed media-scan threads (FileUtils.scan waits 60 s after each camera photo) while the test's
     * app still runs, so they neither outlive the test nor hold the test JVM open.
     */
    static void endMediaScans() throws InterruptedException {
        // Every live thread's stack is scanned, because the scan threads are not referenced from
        // anywhere the test can reach.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                // The `$` suffix matches frames of nested or anonymous classes declared inside
                // `FileUtils`, which is where the delayed scan runs.
                if (frame.getClassName().startsWith(com.dorsarel.sharecircle.util.FileUtils.class.getName() + "$")) {
                    t.getKey().interrupt();
                    // Waits up to 5 s for the interrupted thread to end. The break stops the same
                    // thread from being interrupted once for each matching frame.
                    t.getKey().join(5000);
                    break;
                }
            }
        }
    }

    /** The launcher fills the local lists (categories, qualities, ...) from the server. */
    static void loadReferenceLists() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppTests.waitFor(() -> !DBCache.getInstance().getQualities().isEmpty()
                && !DBCache.getInstance().getCategories().isEmpty());
    }

    static int addAddress(int userId, String text, boolean primary) {
        ApiStore store = ApiServer.shared().store();
        synchronized (store) {
            ApiStore.Address a = new ApiStore.Address();
            // The id is taken under the store lock, so it cannot collide with ids the server hands
            // out at the same time.
            a.addressId = store.nextId();
            a.userId = userId;
            a.address = text;
            a.isPrimary = primary;
            store.addresses.put(a.addressId, a);
            // Returns the new id so the test can select or assert this address later.
            return a.addressId;
        }
    }

    /** The activity that {@code from} started last, built and resumed from the very intent it sent. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The `||` short-circuits, so a null intent never reaches `getComponent()`. Both a missing
        // start and a start of another class fail with the intent in the message.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " started, got " + intent);
        }
        // Building from the sent intent keeps its extras. `setup()` runs create, start and resume.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** PublishActivity as MethodDialog opens it once the kind of listing is chosen. */
    static ActivityController<PublishActivity> openPublish(int method, String name) {
        // The exchange method is written into the draft before the activity is built, so it is
        // already there when `PublishActivity` starts.
        PublishData.getInstantce().item.exchangeMethodId = method;
        PublishData.getInstantce().item.exchangeMethodName = name;
        return Robolectric.buildActivity(PublishActivity.class,
                new Intent(XCircleApplication.getContext(), PublishActivity.class)).setup();
    }

    /** Picks "拍照" in the grid's menu and comes back from the camera with a photo at the file the app named. */
    static void takePhoto(PublishActivity p) throws Exception {
        // Menu item id 1 is the grid's camera entry.
        p.onContextItemSelected(new RoboMenuItem(1));
        // The camera was started for a result, and its `EXTRA_OUTPUT` names the file the app will
        // read back.
        Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written before the result is delivered, so the app finds a decodable image
        // when it handles `RESULT_OK`.
        jpeg(new File(out.getPath()));
        shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
        // Advances the main looper by 600 ms so work the app posted while handling the result runs
        // before the test continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Throws `ClassCastException` if `id` is not an `EditText`.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // `performClick()` returns false when no click listener is set, so a view that was never
        // wired fails the test instead of doing nothing silently.
        if (!v.performClick()) throw new AssertionError("nothing listens to a click on " + v);
    }

    /** Clicks row {@code row} (0 = first data row) of a pull-to-refresh list, whose header takes position 0. */
    static View clickRow(Activity a, int row) {
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.myCircle_listView))
                .getRefreshableView();
        // Waits until there are more data rows than `row`. For example, `row` 0 with 1 header, 1
        // footer and an adapter count of 3 gives 1 > 0.
        AppTests.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > row);
        // `row + 1` skips the header. The row and its position and id are all passed as `row + 1`,
        // so row 0 clicks position 1.
        View v = list.getAdapter().getView(row + 1, null, list);
        list.performItemClick(v, row + 1, row + 1);
        return v;
    }

    /** Writes a real small JPEG where the app expects a photo. */
    static File jpeg(File f) throws Exception {
        // The parent directory is created first because `ImageIO.write` does not create
        // directories.
        f.getParentFile().mkdirs();
        // A 40×30 RGB image, which is enough for the app to decode as a JPEG.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }
}
