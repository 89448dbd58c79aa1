package com.tencent.tencentmap.mapsdk.map;

import android.app.Activity;

/**
 * Stand-in for the Tencent map SDK's MapActivity (not served): the activity a map screen extends.
 * The stand-in MapView needs no host support, so it is a plain Activity.
 */
public class MapActivity extends Activity {
}
