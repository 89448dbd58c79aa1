package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.GeoPoint;

/**
 * Stand-in for the Tencent map SDK's MapController (not served): sets the centre and zoom of its
 * MapView and holds the tap and marker drag listeners the view reports to.
 */
public class MapController {
    private final MapView mMapView;
    OnMarkerDragedListener mDragListener;
    OnMapHitListener mHitListener;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void setZoom(int zoom) {
        mMapView.mZoom = zoom;
        mMapView.invalidate();
    }

    public void setCenter(GeoPoint point) {
        mMapView.mCenter = point;
        mMapView.invalidate();
    }

    /** No animation here: the centre moves at once. */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void setOnMarkerDragListener(OnMarkerDragedListener listener) {
        mDragListener = listener;
    }

    public void setOnMapHitListener(OnMapHitListener listener) {
        mHitListener = listener;
    }
}
