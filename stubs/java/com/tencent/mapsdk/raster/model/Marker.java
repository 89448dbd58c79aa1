package com.tencent.mapsdk.raster.model;

/**
 * Stand-in for the Tencent map SDK's Marker (not served): the marker a map view shows for an overlay.
 * It keeps its position (moved when dragged) and whether its info window is shown.
 */
public class Marker {
    private LatLng mPosition;
    private boolean mInfoWindowShown;

    public Marker(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    /**
     * Only sets a flag that MapView draws from; the real marker opens its window.
     */
    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}
