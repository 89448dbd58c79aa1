package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mapsdk.raster.model.GeoPoint;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent map SDK's MapView (not served). A map is a renderer, so this is a plain view:
 * it keeps its centre, zoom and overlays, draws the markers on a plain background, and reports taps
 * (as a point in degrees) and marker drags to the listeners set on its controller. No tiles are fetched.
 */
public class MapView extends View {
    private static final int TOUCH_SLOP = 10;
    private static final int MARKER_RADIUS = 16;

    GeoPoint mCenter = new GeoPoint(39908000, 116397000);
    int mZoom = 11;
    private final MapController mController = new MapController(this);
    private final List<OverlayItem> mItems = new ArrayList<OverlayItem>();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Marker mDragging;
    private float mDownX, mDownY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These lifecycle calls do nothing here; the real MapView needs them forwarded from its
     * activity.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public MapController getController() {
        return mController;
    }

    public Marker add(OverlayItem item) {
        Marker marker = new Marker(new LatLng(item.mPoint.getLatitudeE6() / 1E6, item.mPoint.getLongitudeE6() / 1E6));
        mItems.add(item);
        mMarkers.add(marker);
        invalidate();
        return marker;
    }

    public void clearAllOverlays() {
        mItems.clear();
        mMarkers.clear();
        invalidate();
    }

    public void refreshMap() {
        invalidate();
    }

    /** Pixels per degree at the current zoom (a 256 px world at zoom 0). */
    private double pixelsPerDegree() {
        // A linear scale on both axes, unlike the Mercator projection of real map tiles; at zoom
        // 11 it is 256 * 2048 / 360, about 1456 px per degree.
        return 256.0 * Math.pow(2, mZoom) / 360.0;
    }

    private float toX(double longitude) {
        return (float) (getWidth() / 2.0 + (longitude - mCenter.getLongitudeE6() / 1E6) * pixelsPerDegree());
    }

    private float toY(double latitude) {
        return (float) (getHeight() / 2.0 - (latitude - mCenter.getLatitudeE6() / 1E6) * pixelsPerDegree());
    }

    private LatLng toLatLng(float x, float y) {
        double ppd = pixelsPerDegree();
        return new LatLng(mCenter.getLatitudeE6() / 1E6 - (y - getHeight() / 2.0) / ppd,
                mCenter.getLongitudeE6() / 1E6 + (x - getWidth() / 2.0) / ppd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xEE, 0xD8));
        for (int i = 0; i < mMarkers.size(); i++) {
            Marker marker = mMarkers.get(i);
            OverlayItem item = mItems.get(i);
            int x = (int) toX(marker.getPosition().getLongitude());
            int y = (int) toY(marker.getPosition().getLatitude());
            Drawable drawable = item.mMarker;
            if (drawable != null) {
                int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 2 * MARKER_RADIUS;
                int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 2 * MARKER_RADIUS;
                drawable.setBounds(x - w / 2, y - h, x + w / 2, y);
                drawable.draw(canvas);
            } else {
                mPaint.setColor(Color.rgb(0xD0, 0x30, 0x30));
                canvas.drawCircle(x, y, MARKER_RADIUS, mPaint);
            }
            if (marker.isInfoWindowShown() && item.mTitle != null) {
                mPaint.setColor(Color.BLACK);
                mPaint.setTextSize(28);
                canvas.drawText(item.mTitle, x + MARKER_RADIUS, y - MARKER_RADIUS, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = findDragableMarker(mDownX, mDownY);
                if (mDragging != null && mController.mDragListener != null) {
                    mController.mDragListener.onMarkerDragStart(mDragging);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging != null) {
                    mDragging.setPosition(toLatLng(event.getX(), event.getY()));
                    invalidate();
                    if (mController.mDragListener != null) {
                        mController.mDragListener.onMarkerDrag(mDragging);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging != null) {
                    mDragging.setPosition(toLatLng(event.getX(), event.getY()));
                    invalidate();
                    Marker dragged = mDragging;
                    mDragging = null;
                    if (mController.mDragListener != null) {
                        mController.mDragListener.onMarkerDragEnd(dragged);
                    }
                } else if (Math.abs(event.getX() - mDownX) < TOUCH_SLOP && Math.abs(event.getY() - mDownY) < TOUCH_SLOP) {
                    if (mController.mHitListener != null) {
                        mController.mHitListener.onMapClick(toLatLng(event.getX(), event.getY()));
                    }
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private Marker findDragableMarker(float x, float y) {
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            if (!mItems.get(i).mDragable) {
                continue;
            }
            Marker marker = mMarkers.get(i);
            float mx = toX(marker.getPosition().getLongitude());
            float my = toY(marker.getPosition().getLatitude());
            // the marker's picture stands above its point
            if (Math.abs(x - mx) <= 2 * MARKER_RADIUS && y <= my + MARKER_RADIUS && y >= my - 4 * MARKER_RADIUS) {
                return marker;
            }
        }
        return null;
    }
}
