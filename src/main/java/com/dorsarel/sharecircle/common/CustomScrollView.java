package com.dorsarel.sharecircle.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ScrollView;

/**
 * ScrollView whose vertical overscroll limit can be swapped for a limit scaled to density.
 */
public class CustomScrollView extends ScrollView {

	private Context mContext;
	private boolean isEnableOverScroll;
	private int mMaxYOverscrollDistance;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initBounceListView();
	}

	/**
	 * When this is false, the platform's own maxOverScrollY is used as is.
	 */
	public void setEnableOverScroll(boolean isEnableOverScroll) {
		this.isEnableOverScroll = isEnableOverScroll;
	}

	private void initBounceListView() {
		// get the density of the screen and do some maths with it on the max
		// overscroll distance
		// variable so that you get similar behaviors no matter what the screen
		// size
		final DisplayMetrics metrics = mContext.getResources()
				.getDisplayMetrics();
		final float density = metrics.density;
		
		// 60 dp converted to pixels; at density 2.0 this gives 120 pixels.
		mMaxYOverscrollDistance = (int) (MAX_Y_OVERSCROLL_DISTANCE * density);
	}

	private final static int MAX_Y_OVERSCROLL_DISTANCE = 60;

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

		// When over-scroll is enabled, the incoming maxOverScrollY is
		// replaced with our own mMaxYOverscrollDistance
		return isEnableOverScroll ? super.overScrollBy(deltaX, deltaY, scrollX,
				scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				mMaxYOverscrollDistance, isTouchEvent) : super.overScrollBy(deltaX, deltaY, scrollX,
						scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
						maxOverScrollY, isTouchEvent);
	}

}
