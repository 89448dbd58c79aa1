/*
 * Launches the app the way a device would: it finds the manifest's launcher activity, opens it,
 * and keeps opening whatever activity each screen starts. It stops at a screen that starts
 * something without finishing, or that starts nothing. After 1.5 s more of frames, for the first
 * requests to return, it prints every visible text on that screen. It then draws the screen into
 * target/start.png. NATIVE graphics mode makes the bitmap real pixels.
 */
package com.dorsarel.sharecircle;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the app in its host. Robolectric launches the activity that the manifest names as the
 * launcher, with the replacement servers started on 127.0.0.1 (TestApplication), follows the screens it opens
 * until one stays, prints the texts that screen shows and saves it as target/start.png.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws IOException {
        // A main/launcher intent limited to this app's package, so only its own launcher activity
        // matches.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // Targets the first matching activity by class name.
        Intent intent = launch.setClassName(launch.getPackage(), launchers.get(0).activityInfo.name);
        Activity shown = null;
        while (intent != null) {
            shown = open(intent);
            System.out.println("Opened " + shown.getClass().getSimpleName());
            final Activity current = shown;
            // Waits until the screen finishes, starts another activity, or is not SplashActivity.
            // A splash screen then gets time to move on, and any other screen stops the wait at
            // once.
            AppTests.waitFor(() -> current.isFinishing() || shadowOf(current).peekNextStartedActivity() != null
                    || !current.getClass().getSimpleName().equals("SplashActivity"));
            // Takes the started intent off the record, so the next pass sees only new starts.
            intent = shadowOf(current).getNextStartedActivity();
            // The screen launched something but did not finish, so it is the one that stays; the
            // loop stops here without opening the new intent.
            if (intent != null && !current.isFinishing()) {
                break;
            }
        }
        assertNotNull(shown);
        // Lets the screen's first requests come back and draw.
        long end = System.currentTimeMillis() + 1500;
        AppTests.waitFor(() -> System.currentTimeMillis() > end);
        View root = shown.getWindow().getDecorView();
        System.out.println("The screen " + shown.getClass().getSimpleName() + " shows:");
        printTexts(root);
        // The bitmap matches the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The stream is closed even if compress fails. The target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static Activity open(Intent intent) {
        Class<? extends Activity> type;
        try {
            // The class is loaded from the intent's component name and must be an Activity.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // setup() creates, starts and resumes the activity and makes it visible.
        return controller.setup().get();
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView. A view that is not
     * VISIBLE is skipped together with everything under it.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
