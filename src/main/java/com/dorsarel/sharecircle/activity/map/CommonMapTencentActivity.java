/*
 * Shows one location on a Tencent map, with the latitude, longitude and an address label read from
 * the launching Intent. Fixed coordinates and a generic label are used when the caller leaves them
 * out. All the work happens once in onCreate: it builds the address tip view, places a marker
 * whose info window opens at that point, centres the map there and zooms to level 13.
 */
package com.dorsarel.sharecircle.activity.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.briralix.fleetadsdk.lib.utils.Logger;
import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.view.ActionBar;
import com.tencent.mapsdk.raster.model.GeoPoint;
import com.tencent.tencentmap.mapsdk.map.MapActivity;
import com.tencent.tencentmap.mapsdk.map.MapController;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.OverlayItem;

/**
 * 通用腾讯地图界面(调用者需要传递位置参数)
 */

public class CommonMapTencentActivity extends MapActivity {

	private Context mContext;
	/**
	 * Intent extra keys for callers. The inline comment and the GeoPoint arguments show that POS_X
	 * carries latitude and POS_Y carries longitude.
	 */
	public static final String KEY_ADDRESS = "KEY_ADDRESS";
	public static final String POS_X = "POSX";
	public static final String POS_Y = "POSY";
	private Intent mIntent;
	private MapView mMapView;

	private MapController mMapController;

	private double mPostX, mPostY;

	private TextView mAddressText;

	private View mViewTip = null;

	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_map_tencent);

		mActionBar = (ActionBar) this.findViewById(R.id.actionbar);
		mActionBar.initActionBar(this, "", R.drawable.selector_back,
				"所在位置", -1, "", -1,
				new ActionBar.OnActionBarItemClickListener() {
					@Override
					public void onLeftClick() {
						finish();
					}

					@Override
					public void onRightClick() {
					}
				});

		mMapView = (MapView) findViewById(R.id.detail_location_map);
		// 获取Intent参数
		mIntent = getIntent();
		// 纬度，经度，交易地点
		mPostX = mIntent.getDoubleExtra(POS_X, 31.22);
		// The defaults apply only when an extra is absent. A caller that explicitly passes 0.0
		// gets the point 0,0.
		mPostY = mIntent.getDoubleExtra(POS_Y, 121.48);
		String address = mIntent.getStringExtra(KEY_ADDRESS);
		// When StrUtils.isEmpty reports the address empty, a generic label replaces it, so the
		// marker title is never blank.
		if (StrUtils.isEmpty(address)) {
			address = "物品所在地";
		}
		Logger.error("MAP", "POSX:"+mPostX+" POSY:"+mPostY);
		mViewTip = LayoutInflater.from(this).inflate(
				R.layout.view_map_tip, null);

		mAddressText = (TextView) mViewTip.findViewById(R.id.txtViewSelectTile);
		mAddressText.setText(address);
		// Caps the label at 80% of XCircleApplication.width and wraps it to at most two lines. For
		// example, a width of 1080 gives a cap of 864 px.
		mAddressText.setMaxWidth(((int) (XCircleApplication.width * 0.8)));
		mAddressText.setMaxLines(2);

		mMapController = mMapView.getController();

		Drawable marker = getResources().getDrawable(R.drawable.icon_gcoding);
		// A Drawable has empty bounds until they are set, so without this the marker would be
		// drawn with no size.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());

		// Converts degrees to integer microdegrees, for example 31.22 becomes 31220000. The cast
		// truncates toward zero.
		GeoPoint geoPoint = new GeoPoint((int) (mPostX * 1E6),
				(int) (mPostY * 1E6));
		OverlayItem overlayItem = new OverlayItem(geoPoint, address, null,
				marker);
		// Adds the marker and opens its info window immediately, so the label shows without a tap.
		mMapView.add(overlayItem).showInfoWindow();

		mMapController.setCenter(geoPoint);
		mMapController.setZoom(13);
		mMapView.invalidate();

	}


}
