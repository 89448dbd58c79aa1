/*
 * Converts between screen units using the display metrics the platform reports.
 */
package com.dorsarel.sharecircle.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Screen measures: dp to pixels, and the screen size.
 */
public class ViewUtils {

	public static int getPixels(float dp, Context context) {
		// Adding 0.5 before truncating rounds to the nearest pixel. At density 1.5, 3 dp gives
		// 4.5, which becomes 5.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	public static int getScreenWidth() {
		// The size comes from the system resources, not from a Context, so no Context is needed to
		// call it.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}
