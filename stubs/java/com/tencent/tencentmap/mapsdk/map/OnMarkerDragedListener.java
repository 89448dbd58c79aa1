package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.Marker;

/**
 * Stand-in for the Tencent map SDK's marker drag listener (not served).
 */
public interface OnMarkerDragedListener {
    void onMarkerDragStart(Marker marker);

    void onMarkerDragEnd(Marker marker);

    void onMarkerDrag(Marker marker);
}
