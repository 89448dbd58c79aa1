package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for SwipeBackActivity of the SwipeBackLayout library (me.imid.swipebacklayout), which is not
 * served. The app only extends it; none of its swipe-back API is called, so it is a plain FragmentActivity.
 */
public class SwipeBackActivity extends FragmentActivity {
}
