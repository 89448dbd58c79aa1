package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;

/**
 * Stand-in for the Tencent map SDK's tap listener (not served): told where the map was tapped.
 */
public interface OnMapHitListener {
    void onMapClick(LatLng latLng);
}
