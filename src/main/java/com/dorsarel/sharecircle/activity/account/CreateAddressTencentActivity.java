/*
 * Runs a form that creates a new saved address or edits an existing one. The user picks a region
 * in a picker dialog, types a street address of at most 30 characters, and may drag a marker on a
 * map. On save, a new or changed address is geocoded through APIConnectionManager.geoDecode unless
 * coordinates are already known. handlerSearchResult then calls createAddress or updateAddress,
 * which post to the server and finish the activity with RESULT_OK. mLatitude and mLongitude are
 * shared by marker drags, geocoding and both save methods, and 0 means not yet set. The form needs
 * the location list cached in DBCache; when that list is empty, it starts a fetch and closes at
 * once.
 */
package com.dorsarel.sharecircle.activity.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.briralix.fleetadsdk.lib.utils.Logger;
import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.briralix.fleetadsdk.lib.utils.ToastUtil;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.common.picker.CityPickerWidget;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.model.Address;
import com.dorsarel.sharecircle.model.Location;
import com.dorsarel.sharecircle.model.TencentGeoCoderResult;
import com.dorsarel.sharecircle.util.EncodingTool;
import com.dorsarel.sharecircle.view.ActionBar2;
import com.tencent.mapsdk.raster.model.GeoPoint;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.tencentmap.mapsdk.map.MapController;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.OnMarkerDragedListener;
import com.tencent.tencentmap.mapsdk.map.OverlayItem;

import java.util.ArrayList;

/**
 * Create/Edit an address
 */
public class CreateAddressTencentActivity extends XCircleBaseActivity implements View.OnClickListener {
    /**
     * Holds the same object as this, and is cast to XCircleBaseActivity whenever the waiting
     * dialog is started or stopped.
     */
    private Context mContext;

    private EditText mCityText;
    private EditText mAddressEditText;

    private ActionBar2 mActionBar;
    /**
     * The region picker; its mProvince, mCity, getLocationId() and getLocation() feed the city
     * text, the geocoding region and the fallbacks in createAddress.
     */
    private CityPickerWidget mDialog;
    /**
     * Built up and sent only in create mode.
     */
    private Address mAddress = new Address();
    /**
     * The address passed in under the extra "ADDRESS"; it is non-null only in edit mode, where
     * updateAddress changes it in place and sends it.
     */
    private Address mEditAddress;
    /**
     * Stays -1 until the picker or a positive app area id sets it; createAddress falls back to the
     * picker's id whenever this is 0 or less.
     */
    private int mLocationId = -1;

    private MapView mMapView;

    /**
     * Coordinates in degrees, where 0 means unset; a marker drag or a geocoding result fills them,
     * and save reads them.
     */
    private double mLatitude = 0;
    private double mLongitude = 0;
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // getSerializableExtra returns null when the extra is absent, which selects create mode.
        mEditAddress = (Address) this.getIntent().getSerializableExtra("ADDRESS");
        if (null == mEditAddress) {
            isEdit = false;
        } else {
            isEdit = true;
        }
        // The form can only show region names once the location list is cached, so an empty or
        // missing list aborts the screen.
        if (null == DBCache.getInstance().getLocations(0) || DBCache.getInstance().getLocations(0).size() == 0) {
            // Shows an error toast and starts an asynchronous fetch of the full list; the activity
            // does not wait for it, so only a later launch sees the cache filled.
            ToastUtil.showMessage("数据错误");
            // launch get location list
            APIConnectionManager.getLocationList(
                    -1, -1, "", "", new APIConnectionManager.ConnectionHandler() {

                        private ArrayList<Location> mLocationList;

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {

                            if (result == APIConnectionManager.ConnectionResult.OK) {
                                mLocationList = (ArrayList<Location>) responseObj;
                                // The cache is updated only on an OK result; failures are dropped
                                // silently.
                                DBCache.getInstance().syncObjects(mLocationList);
                            }
                        }
                    });

            // The return matters: everything after it needs the layout, which is never set on this
            // path.
            this.finish();
            return;
        }
        setContentView(R.layout.activity_create_address_tencent);

        mMapView = (MapView) findViewById(R.id.map);
        // The MapView is driven by the activity's lifecycle; onResume, onPause and onDestroy below
        // forward to it.
        mMapView.onCreate(savedInstanceState);
        MapController mapController = mMapView.getController();
        mDialog = new CityPickerWidget(this);
        mDialog.setOnFinishClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs when the picker is confirmed: it writes "province city" into the city field
                // and records the chosen location id.
                mCityText.setText(mDialog.mProvince + " " + mDialog.mCity);
                // In create mode the id is kept in mLocationId for createAddress; in edit mode it
                // goes straight into the address being edited.
                if (!isEdit) {
                    mLocationId = mDialog.getLocationId();
                } else {
                    mEditAddress.locationId = mDialog.getLocationId();
                }
                // Only when the map is shown, it recenters at zoom 15 on the dragged or geocoded
                // point, else on the picker's location. GeoPoint takes microdegrees, so 31.5
                // becomes 31500000; the int cast truncates any further digits.
                if (mMapView.getVisibility() == View.VISIBLE) {
                    MapController mMapController = mMapView.getController();
                    mMapController.setZoom(15);
                    // Only latitude is tested as the "coordinates known" flag.
                    if (mLatitude != 0) {
                        mMapController.animateTo(new GeoPoint((int) (mLatitude * 1E6), (int) (mLongitude * 1E6)));
                    } else if (null != mDialog.getLocation()) {
                        mMapController.animateTo(new GeoPoint((int) (mDialog.getLocation().lat * 1E6), (int) (mDialog.getLocation().longitude * 1E6)));
                    }
                }
            }
        });

        mActionBar = (ActionBar2) findViewById(R.id.actionbar);
        mCityText = (EditText) findViewById(R.id.city_tv);
        mAddressEditText = (EditText) findViewById(R.id.address);
        mCityText.setOnClickListener(this);
        mAddressEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Calling setText inside onTextChanged fires this watcher again; on that pass the
                // emoji are already gone, so the recursion stops. The cursor is then moved to the
                // end.
                if (EncodingTool.containsEmoji(mAddressEditText
                        .getText().toString())) {
                    mAddressEditText.setText(EncodingTool
                            .filterEmoji(mAddressEditText.getText()
                                    .toString()));
                    mAddressEditText.setSelection(mAddressEditText.getText()
                            .toString().length());
                }
                try {
                    // limit the address to 30 characters
                    if (mAddressEditText.getText().toString().trim().length() > 30) {
                        mAddressEditText.setText(mAddressEditText.getText().toString().trim().substring(0, 30));
                        mAddressEditText.setSelection(mAddressEditText.getText().toString().length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        String title = "";
        if (isEdit) {
            title = "修改地址";
        } else {
            title = "创建地址";
        }

        // The left item closes the form without a result; the right "save" item validates the
        // input and starts either geocoding or the server call.
        mActionBar.initActionBar(this, "", R.drawable.selector_back,
                title, -1, "保存", new ActionBar2.OnActionBarItemClickListener() {
                    @Override
                    public void onRightClick() {
                        // Emoji are rejected again at save time, because text may have reached the
                        // field without passing the watcher's filter.
                        if (EncodingTool.isContainsEmoji(mAddressEditText
                                .getText().toString().trim())) {
                            ToastUtil.showMessage("请勿输入非法字符");
                            return;
                        }
                        String cityStr = mCityText.getText().toString().trim();

                        String originAddress = mAddressEditText.getText().toString().trim();

                        // Both the city and the address are required. The city text is removed
                        // from the address only for the length check; for example, a city "A B"
                        // and an address "A B Road" leave " Road", length 5. The searches below
                        // still send the full address text.
                        if (!StrUtils.isEmpty(cityStr) && !StrUtils.isEmpty(originAddress)) {
                            if (originAddress.contains(cityStr)) {
                                originAddress = originAddress.replace(cityStr, "");
                            }
                            if (originAddress.length() > 30) {
                                ToastUtil.showMessage("地址不能超过30个字符");
                                return;
                            }
                        } else {
                            ToastUtil.showMessage("请输入完整地址信息");
                            return;
                        }

                        // In create mode, an address with no coordinates is geocoded within the
                        // picker's province, or else within the app's located city. If neither is
                        // set, nothing happens and no message is shown.
                        if (!isEdit) {
                            if (mLatitude == 0) {
                                if (null != mDialog
                                        && !StrUtils.isEmpty(mDialog.mProvince)) {
                                    // The waiting dialog started here is closed either by
                                    // handlerSearchResult on failure or by the create or update
                                    // callbacks.
                                    searchAddress(mAddressEditText.getText().toString().trim(), mDialog.mProvince);
                                    XCircleApplication.startWaitingDialog((XCircleBaseActivity) mContext);
                                } else if (!StrUtils.isEmpty(XCircleApplication.mLocationCityStr)) {
                                    searchAddress(
                                            mAddressEditText.getText()
                                                    .toString().trim(),
                                            XCircleApplication.mLocationCityStr);
                                    XCircleApplication
                                            .startWaitingDialog((XCircleBaseActivity) mContext);
                                }
                            } else {
                                // Coordinates from a marker drag make geocoding unnecessary.
                                createAddress();
                            }

                        } else {
                            // In edit mode, geocoding runs only when the text differs from the
                            // stored address. The region is mDialog.mProvince even if the picker
                            // was never opened.
                            if (!mAddressEditText.getText().toString().trim().equals(mEditAddress.address)) {
                                XCircleApplication
                                        .startWaitingDialog((XCircleBaseActivity) mContext);
                                searchAddress(
                                        mAddressEditText.getText()
                                                .toString().trim(),
                                        mDialog.mProvince);
                            } else {
                                updateAddress();
                            }
                        }

                    }

                    @Override
                    public void onLeftClick() {
                        CreateAddressTencentActivity.this.finish();
                    }
                });

        setupUI(findViewById(R.id.create_address_root));
        // The bounds are set to the drawable's intrinsic size so the marker draws at its natural
        // size.
        Drawable markerDrawable = getResources().getDrawable(
                R.drawable.icon_gcoding);
        markerDrawable.setBounds(0, 0, markerDrawable.getIntrinsicWidth(),
                markerDrawable.getIntrinsicHeight());
        GeoPoint defaultPoint;
        // At this point mLatitude and mLongitude are still 0, so the fixed default point is chosen
        // unless edit mode replaces it below.
        if (mLatitude > 0 && mLongitude > 0) {
            defaultPoint = new GeoPoint((int) (mLatitude * 1E6), (int) (mLongitude * 1E6));
        } else {
            defaultPoint = new GeoPoint(31220000, 121480000);
        }

        findViewById(R.id.open_map).setOnClickListener(this);
        // The address field stays disabled until the city text is non-empty; the watcher below
        // enables it and never disables it again.
        mAddressEditText.setEnabled(false);
        mCityText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (CreateAddressTencentActivity.this.mCityText.getText()
                        .toString().trim().length() > 0) {
                    CreateAddressTencentActivity.this.mAddressEditText
                            .setEnabled(true);
                }
            }
        });

        // Create mode fills the city from the app's located area; edit mode restores the stored
        // text and rebuilds the city label from the cache.
        if (!isEdit) {
            setUpDefaultCity();
        } else {
            defaultPoint = new GeoPoint((int) ((mEditAddress.lat * 1E6)),
                    (int) ((mEditAddress.lng * 1E6)));
            mAddressEditText.setText(mEditAddress.address);
            mCityText.setText(getCityTextFromDB(mEditAddress.locationId));
        }

        // A single draggable marker is placed at the default or stored point.
        OverlayItem overlay = new OverlayItem(defaultPoint, null, null,
                markerDrawable);
        overlay.setDragable(true);
        mMapView.add(overlay);
        mapController.setZoom(13);
        mapController.setOnMarkerDragListener(new OnMarkerDragedListener() {

            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // The drag end writes the marker position into the shared coordinates. In create
                // mode this skips geocoding, and in updateAddress it overrides the stored
                // position.
                LatLng loc = marker.getPosition();
                mLongitude = loc.getLongitude();
                mLatitude = loc.getLatitude();
            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }
        });
        // The map is centered on the fixed default point in every mode, so the marker may lie
        // outside the initial view.
        mapController.setCenter(new GeoPoint(31220000, 121480000));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mMapView stays null when onCreate returned early because the cache was empty.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity's resume and pause to the map view.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * A result is accepted when it and its inner result are non-null and the deviation is not
     * negative. Only coordinates still at 0 are filled, so a dragged marker position wins over the
     * geocoded one. On rejection, a toast asks for a valid address and the waiting dialog is
     * closed.
     */
    private void handlerSearchResult(TencentGeoCoderResult geoCoderResult) {
        if (null != geoCoderResult && null != geoCoderResult.result && !(geoCoderResult.result.deviation < 0)) {
            if (mLatitude == 0) {
                mLatitude = geoCoderResult.result.location.lat;
            }
            if (mLongitude == 0) {
                mLongitude = geoCoderResult.result.location.lng;
            }
            if (!isEdit) {
                createAddress();
            } else {
                updateAddress();
            }
        } else {
            ToastUtil.showMessage("请输入有效的地址");
            XCircleApplication.stopWaitingDialog((XCircleBaseActivity) mContext);
        }
    }

    private void searchAddress(String address, String region) {
        // Logs the query at error level with the address and region, separated by a space.
        Logger.error("searchAddress", address + " " + region);
        APIConnectionManager.geoDecode(region, address,
                new APIConnectionManager.ConnectionHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
                        // A failed request or an unexpected response reaches handlerSearchResult
                        // as null.
                        System.out.println(responseObj);
                        // A failed request or a response of another type stays null, which
                        // handlerSearchResult treats as invalid.
                        TencentGeoCoderResult geoResult = null;
                        if (APIConnectionManager.ConnectionResult.OK == result
                                && responseObj instanceof TencentGeoCoderResult) {
                            geoResult = (TencentGeoCoderResult) responseObj;
                        }
                        CreateAddressTencentActivity.this
                                .handlerSearchResult(geoResult);
                    }
                });
    }

    /**
     * Sends a new address built from the form. The location id and coordinates fall back to the
     * picker's values; that fallback dereferences mDialog.getLocation(), which must be non-null
     * when the coordinates are 0.
     */
    private void createAddress() {
        if (EncodingTool.isContainsEmoji(mAddressEditText
                .getText().toString().trim())) {
            ToastUtil.showMessage("请勿输入非法字符");
            return;
        }
        // For example, mLocationId -1 means no picker choice was recorded, so the picker's current
        // id is read instead.
        if (mLocationId <= 0) {
            mAddress.locationId = mDialog.getLocationId();
        } else {
            mAddress.locationId = mLocationId;
        }

        // Each coordinate falls back separately, so a known latitude is kept even when the
        // longitude comes from the picker.
        if (mLatitude == 0) {
            mLatitude = mDialog.getLocation().lat;
        }
        if (mLongitude == 0) {
            mLongitude = mDialog.getLocation().longitude;
        }

        String originAddress = mAddressEditText.getText().toString().trim();
        mAddress.address = originAddress;
        mAddress.lat = mLatitude;
        mAddress.lng = mLongitude;
        APIConnectionManager.createAddress(
                mAddress, new APIConnectionManager.ConnectionHandler() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
                        // On OK, responseObj is cast to Integer as the new address id. It is
                        // returned with the address text under KEY_ADDRESS_ID and
                        // KEY_ADDRESS_NAME.
                        if (APIConnectionManager.ConnectionResult.OK == result) {
                            Intent mIntent = new Intent();
                            mIntent.putExtra("KEY_ADDRESS_ID", (Integer) responseObj);
                            mIntent.putExtra("KEY_ADDRESS_NAME", mAddress.address);
                            CreateAddressTencentActivity.this.setResult(RESULT_OK, mIntent);
                            CreateAddressTencentActivity.this.finish();
                            // runOnUiThread makes sure the dialog is stopped on the UI thread,
                            // whichever thread the callback arrives on.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    XCircleApplication.stopWaitingDialog((XCircleBaseActivity) mContext);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    XCircleApplication.stopWaitingDialog((XCircleBaseActivity) mContext);
                                    ToastUtil.showMessage("保存失败");
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Changes mEditAddress in place and sends it. Only positive coordinates replace the stored
     * ones; for example, mLatitude 0 keeps the stored latitude.
     */
    private void updateAddress() {
        if (EncodingTool.isContainsEmoji(mAddressEditText
                .getText().toString().trim())) {
            ToastUtil.showMessage("请勿输入非法字符");
            return;
        }

        String originAddress = mAddressEditText.getText().toString().trim();
        mEditAddress.address = originAddress;
        if (mLatitude > 0) {
            mEditAddress.lat = mLatitude;
        }
        if (mLongitude > 0) {
            mEditAddress.lng = mLongitude;
        }
        APIConnectionManager.updateAddress(mEditAddress, new APIConnectionManager.ConnectionHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
                if (APIConnectionManager.ConnectionResult.OK == result) {
                    // Edit mode returns RESULT_OK with no extras, unlike createAddress.
                    CreateAddressTencentActivity.this.setResult(RESULT_OK);
                    CreateAddressTencentActivity.this.finish();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            XCircleApplication.stopWaitingDialog((XCircleBaseActivity) mContext);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            XCircleApplication.stopWaitingDialog((XCircleBaseActivity) mContext);
                            ToastUtil.showMessage("保存失败");
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The city field opens the picker; the "open map" view shows the map and centers it after
        // a delay.
        switch (v.getId()) {
            case R.id.city_tv:
                mDialog.show();
                break;
            case R.id.open_map:
                mMapView.setVisibility(View.VISIBLE);
                // Runs 500 ms after the visibility change. In create mode it prefers known
                // coordinates, then the picker location, then the fixed point; in edit mode it
                // always goes to the stored point, even after a drag.
                mMapView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        MapController mMapController = mMapView.getController();
                        mMapController.setZoom(15);
                        if (!isEdit) {
                            if (mLatitude != 0) {
                                mMapController.animateTo(new GeoPoint((int) (mLatitude * 1E6), (int) (mLongitude * 1E6)));
                            } else if (null != mDialog.getLocation()) {
                                mMapController.animateTo(new GeoPoint((int) (mDialog.getLocation().lat * 1E6), (int) (mDialog.getLocation().longitude * 1E6)));
                            } else {
                                mMapController.animateTo(new GeoPoint(31220000, 121480000));
                            }
                        } else {
                            mMapController.animateTo(new GeoPoint((int) (mEditAddress.lat * 1E6), (int) (mEditAddress.lng * 1E6)));
                        }
                    }
                }, 500);
                break;
        }
    }

    /**
     * Uses the app's located area id only when it is positive. The city text "city area" is
     * written only when the area string is non-empty.
     */
    private void setUpDefaultCity() {
        if (XCircleApplication.mLocationIdArea > 0) {
            mLocationId = XCircleApplication.mLocationIdArea;
        }

        if (!StrUtils.isEmpty(XCircleApplication.mLocationAreaStr)) {
            this.mCityText.setText(XCircleApplication.mLocationCityStr
                    + " " + XCircleApplication.mLocationAreaStr);
        }
    }

    /**
     * Looks up the area by id and then its parent, returning "parentName areaName". Both entries
     * must exist in DBCache, because their fields are read without null checks.
     */
    private String getCityTextFromDB(int locationId) {
        Location areaLocation = DBCache.getInstance().getLocation(locationId);
        Location cityLocation = DBCache.getInstance().getLocation(areaLocation.parentId);
        return cityLocation.name + " " + areaLocation.name;
    }
}
