/*
 * Builds a new circle of one of three kinds (company, school, neighbourhood) from a name, a picked
 * city and an optional street address, sends it to the server, and returns its name and id to the
 * caller. onCreate picks the kind from the intent, closes early if the location cache is empty,
 * then wires up the city picker, the map and the action bar. The save button checks the fields.
 * When no coordinate is known yet, searchAddress geocodes the address and handlerSearchResult then
 * calls createCircle; otherwise createCircle runs at once. The map tap, the geocode result and
 * createCircle all share mLatitude and mLongitude, and 0 means not set.
 */
package com.dorsarel.sharecircle.activity.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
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
import com.dorsarel.sharecircle.model.Circle;
import com.dorsarel.sharecircle.model.Location;
import com.dorsarel.sharecircle.util.EncodingTool;
import com.dorsarel.sharecircle.view.ActionBar2;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Address2GeoParam;
import com.tencent.lbssearch.object.result.Address2GeoResultObject;
import com.tencent.mapsdk.raster.model.GeoPoint;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.tencentmap.mapsdk.map.MapController;
import com.tencent.tencentmap.mapsdk.map.OnMapHitListener;
import com.tencent.tencentmap.mapsdk.map.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Handles clicks for the city field and the open-map button; all other views get anonymous
 * listeners in onCreate.
 */
public class CreateCircleActivity extends XCircleBaseActivity implements View.OnClickListener {

    private ActionBar2 mActionBar;
    private CityPickerWidget mDialog;
    private EditText mCityText;
    private EditText mNameText;
    private EditText mAddressEditText;
    private Button mPopButton;
    private Context mContext;
    /**
     * Circle being built: onCreate sets its type and createCircle fills the rest just before
     * sending it.
     */
    private Circle mCircle = new Circle();
    /**
     * Location id sent with the circle. It stays -1 until the app's located area or the city
     * picker sets it, and createCircle falls back to the picker's id while it is 0 or below.
     */
    private int mLocationId = -1;
    /**
     * Circle kind read from the KEY_TYPE extra; it picks mCircle.type and the title, and is
     * COMPANY when the extra is absent.
     */
    private int mState = COMPANY;

    public static final int COMPANY = 17;
    public static final int SCHOOL = 18;
    public static final int NEIGHBOR = 19;
    /**
     * Circle coordinate in degrees; the map tap, the save handler and createCircle all treat 0 as
     * "not chosen yet".
     */
    private double mLatitude = 0;
    private double mLongitude = 0;

    public static final String KEY_TYPE = "KEY_TYPE";

    public static final String KEY_NAME = "KEY_NAME";
    public static final String KEY_ID = "KEY_ID";

    private String mTitle = "创建圈子";

    private com.tencent.tencentmap.mapsdk.map.MapView mMapView;
    private TencentSearch tencentSearch = null;
    /**
     * Marker from the last map tap; once it is non-null, onMapClick clears the old marker before
     * adding the next one.
     */
    private OverlayItem mOverlayItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        tencentSearch = new TencentSearch(this);

        try {
            // Any value other than the three constants leaves mCircle.type unset and keeps the
            // default title.
            mState = getIntent().getIntExtra(KEY_TYPE, COMPANY);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        switch (mState) {
            case COMPANY:
                mCircle.type = "company";
                mTitle = "创建公司";
                break;

            case SCHOOL:
                mCircle.type = "college";
                mTitle = "创建学校";
                break;

            case NEIGHBOR:
                mCircle.type = "neighbor";
                mTitle = "创建小区";
                break;
        }

        // Without cached locations the city picker has nothing to offer. The activity requests the
        // list, stores it in DBCache so a later visit can proceed, and closes at once.
        List<Location> locations = DBCache.getInstance().getLocations(0);
        if (locations == null || locations.size() == 0) {
            ToastUtil.showMessage("数据错误");
            APIConnectionManager.getLocationList(-1, -1, "", "", new APIConnectionManager.ConnectionHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
                    if (result == APIConnectionManager.ConnectionResult.OK) {
                        ArrayList<Location> locationList = (ArrayList<Location>) responseObj;
                        DBCache.getInstance().syncObjects(locationList);
                    }
                }
            });
            // finish and return happen before the download completes and before the layout is set,
            // so mMapView is still null when onDestroy runs.
            finish();
            return;
        }

        setContentView(R.layout.activity_create_circle);

        mPopButton = new Button(mContext);

        mPopButton.setBackgroundResource(R.drawable.popup);

        mMapView = (com.tencent.tencentmap.mapsdk.map.MapView) findViewById(R.id.map);
        // The map view needs the activity's lifecycle calls forwarded, starting here and
        // continuing in onResume, onPause and onDestroy.
        mMapView.onCreate(savedInstanceState);
        mDialog = new CityPickerWidget(this);
        mDialog.setOnFinishClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the picker closes, the city field shows "province city" and the picked
                // location id replaces the current one.
                mCityText.setText(mDialog.mProvince + " " + mDialog.mCity);
                mLocationId = mDialog.getLocationId();

                if (mMapView.getVisibility() == View.VISIBLE) {
                    MapController mMapController = mMapView.getController();
                    mMapController.setZoom(15);
                    if (mLatitude != 0) {
                        // GeoPoint takes integer microdegrees, so a latitude of 31.5 becomes
                        // 31500000. A tapped or geocoded point wins over the picked city's centre.
                        mMapController.animateTo(new GeoPoint((int) (mLatitude * 1E6), (int) (mLongitude * 1E6)));
                    } else {
                        if (mDialog.getLocation() != null) {
                            mMapController.animateTo(new GeoPoint((int) (mDialog.getLocation().lat * 1E6),
                                    (int) (mDialog.getLocation().longitude * 1E6)));
                        }
                    }

                }
            }
        });

        mActionBar = (ActionBar2) findViewById(R.id.actionbar);

        mCityText = (EditText) findViewById(R.id.city_tv);
        mAddressEditText = (EditText) findViewById(R.id.address);

        mCityText.setOnClickListener(this);

        mNameText = (EditText) findViewById(R.id.name_tv);

        // Keeps the address free of emoji and at most 30 characters. The setText call fires
        // onTextChanged again, but that second pass finds nothing to change, so it stops after one
        // round. setSelection puts the cursor back at the end after setText moves it.
        mAddressEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (EncodingTool.containsEmoji(mAddressEditText.getText().toString())) {
                    mAddressEditText.setText(EncodingTool.filterEmoji(mAddressEditText.getText().toString()));
                    mAddressEditText.setSelection(mAddressEditText.getText().toString().length());
                }
                try {
                    // Example: 35 characters, after trimming, are cut down to the first 30.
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

        mActionBar.initActionBar(this, "", R.drawable.selector_back, mTitle, -1, "保存",
                new ActionBar2.OnActionBarItemClickListener() {
                    @Override
                    public void onRightClick() {
                        if (StrUtils.isEmpty(mNameText.getText().toString())) {
                            ToastUtil.showMessage("圈子名称不能为空");
                            return;
                        }

                        if (EncodingTool.isContainsEmoji(mAddressEditText.getText().toString().trim())) {
                            ToastUtil.showMessage("请勿输入非法字符");
                            return;
                        }

                        String cityName = mCityText.getText().toString().trim();
                        String address = mAddressEditText.getText().toString().trim();

                        // The city text is removed before the length check. With city "P C" and
                        // address "P C 8 Long Road", the checked value is " 8 Long Road", 12
                        // characters.
                        if (address.contains(cityName)) {
                            address = address.replace(cityName, "");
                        }

                        if (address.length() > 30) {
                            ToastUtil.showMessage("地址不能超过30个字符");
                            return;
                        }

                        // Saving stops until a city has been chosen.
                        if (StrUtils.isEmpty(mCityText.getText().toString())) {
                            ToastUtil.showMessage("请选择城市");
                            return;
                        }

                        // Geocoding runs only when no coordinate is known and an address was
                        // typed. The region is the picker's province if one was chosen, otherwise
                        // the app's located city. With a map tap or an empty address, createCircle
                        // runs directly.
                        if (mLatitude == 0 && !StrUtils.isEmpty(mAddressEditText.getText().toString())) {
                            // Geocode the address first; the circle is created once the result arrives
                            if (mDialog != null && !StrUtils.isEmpty(mDialog.mProvince)) {
                                searchAddress(mAddressEditText.getText().toString().trim(), mDialog.mProvince);
                                // This waiting dialog is closed by the geocode failure path or by
                                // createCircle's request callback.
                                XCircleApplication.startWaitingDialog(CreateCircleActivity.this);
                            } else if (!StrUtils.isEmpty(XCircleApplication.mLocationCityStr)) {
                                searchAddress(mAddressEditText.getText().toString().trim(),
                                        XCircleApplication.mLocationCityStr);
                                XCircleApplication.startWaitingDialog(CreateCircleActivity.this);
                            }
                        } else {
                            createCircle();
                        }
                    }

                    @Override
                    public void onLeftClick() {
                        finish();
                    }
                });
        setupUI(findViewById(R.id.create_address_root));

        findViewById(R.id.open_map).setOnClickListener(this);

        // The address field stays disabled until the city field has text; the watcher added next
        // enables it.
        mAddressEditText.setEnabled(false);
        mCityText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mCityText.getText().toString().trim().length() > 0) {
                    mAddressEditText.setEnabled(true);
                }
            }
        });

        // Runs after the city watcher is attached, so a default city filled in here also enables
        // the address field.
        setUpDefaultCity();
        final Drawable marker = getResources().getDrawable(R.drawable.icon_gcoding);
        // setBounds sizes the marker to its natural width and height so the overlay can draw it.
        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());

        final MapController mapController = mMapView.getController();
        mapController.setOnMapHitListener(new OnMapHitListener() {

            @Override
            public void onMapClick(LatLng ptLatLng) {
                // A tap records the circle's coordinate and moves the marker. The old overlay is
                // cleared before the new one is added, so at most one marker shows.
                mLongitude = ptLatLng.getLongitude();
                mLatitude = ptLatLng.getLatitude();
                GeoPoint point = new GeoPoint((int) (ptLatLng.getLatitude() * 1E6),
                        (int) (ptLatLng.getLongitude() * 1E6));
                if (mOverlayItem != null) {
                    mMapView.clearAllOverlays();
                }

                mOverlayItem = new OverlayItem(point, null, null, marker);
                mMapView.add(mOverlayItem);
                mMapView.refreshMap();

            }
        });

        // Starting centre before any city or tap is known; onClick uses the same point as its last
        // fallback.
        mapController.setCenter(new GeoPoint(31220000, 121480000));
    }

    /**
     * Geocodes the address within region asynchronously. A non-null result goes to
     * handlerSearchResult, which creates the circle; a failed request shows a toast and closes the
     * waiting dialog.
     */
    private void searchAddress(String address, String region) {

        Logger.error("searchAddress", address + " " + region);

        Address2GeoParam param = new Address2GeoParam().address(address).region(region);
        tencentSearch.address2geo(param, new HttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseObject baseObject) {
                if (baseObject == null) {
                    return;
                }
                Address2GeoResultObject obj = (Address2GeoResultObject) baseObject;
                handlerSearchResult(obj);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                ToastUtil.showMessage("请输入有效的地址");
                XCircleApplication.stopWaitingDialog(CreateCircleActivity.this);
            }

        });

    }

    /**
     * Fills mCircle and sends it to the server. The coordinate falls back from the map tap to the
     * geocode result, then to the picked city's centre, then to the device's last known position.
     * The waiting dialog is closed when the request finishes.
     */
    private void createCircle() {
        if (EncodingTool.isContainsEmoji(mNameText.getText().toString().trim())
                || EncodingTool.isContainsEmoji(mAddressEditText.getText().toString().trim())) {
            ToastUtil.showMessage("请勿输入非法字符");
            return;
        }

        // A value of 0 or below means no id was set, so the picker's current id is used instead.
        if (mLocationId <= 0) {
            mCircle.locationId = mDialog.getLocationId();
        } else {
            mCircle.locationId = mLocationId;
        }

        if (mLatitude == 0) {
            if (mDialog != null && mDialog.getLocation() != null) {
                mLatitude = mDialog.getLocation().lat;
            } else {
                mLatitude = XCircleApplication.latitude;
            }
        }

        if (mLongitude == 0) {
            if (mDialog != null && mDialog.getLocation() != null) {
                mLongitude = mDialog.getLocation().longitude;
            } else {
                mLongitude = XCircleApplication.longitude;
            }
        }

        // The address is sent as typed and trimmed, without the city-name removal done in the save
        // check.
        String address = mAddressEditText.getText().toString().trim();

        mCircle.name = mNameText.getText().toString().trim();
        mCircle.address = address;
        mCircle.lat = mLatitude;
        mCircle.longitude = mLongitude;

        APIConnectionManager.createCircle(mCircle, new APIConnectionManager.ConnectionHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
                if (APIConnectionManager.ConnectionResult.OK == result) {

                    // On success responseObj is the new circle's id as an Integer. The caller gets
                    // it under KEY_ID, with the name under KEY_NAME.
                    int id = (Integer) responseObj;
                    Intent data = new Intent();
                    data.putExtra(KEY_NAME, mCircle.name);
                    data.putExtra(KEY_ID, id);
                    setResult(RESULT_OK, data);
                    finish();
                    // Closing the dialog goes through runOnUiThread, so it runs on the main thread
                    // whatever thread delivers onFinish.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            XCircleApplication.stopWaitingDialog(CreateCircleActivity.this);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtil.showMessage("创建失败");
                            XCircleApplication.stopWaitingDialog(CreateCircleActivity.this);
                        }
                    });
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Opens the city picker; its finish listener in onCreate fills the field.
            case R.id.city_tv:
                mDialog.show();
                break;

            case R.id.open_map:
                mMapView.setVisibility(View.VISIBLE);
                // The camera move is posted 500 ms later so it runs after the map has been made
                // visible. It prefers a tapped or geocoded point, then the picked city, then the
                // fixed starting centre.
                mMapView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        MapController mMapController = mMapView.getController();
                        mMapController.setZoom(15);
                        if (mLatitude != 0) {
                            mMapController.animateTo(new GeoPoint((int) (mLatitude * 1E6), (int) (mLongitude
                                    * 1E6)));
                        } else {
                            if (mDialog.getLocation() != null) {
                                mMapController.animateTo(new GeoPoint((int) (mDialog.getLocation().lat * 1E6),
                                        (int) (mDialog.getLocation().longitude * 1E6)));
                            } else {
                                mMapController.animateTo(new GeoPoint(31220000, 121480000));
                            }
                        }
                    }
                }, 500);

                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is never created when onCreate finishes early
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    /**
     * Prefills the location id and city text from the position held by XCircleApplication; each is
     * skipped when the app has no value for it.
     */
    private void setUpDefaultCity() {
        if (XCircleApplication.mLocationIdArea > 0) {
            mLocationId = XCircleApplication.mLocationIdArea;
        }

        if (!StrUtils.isEmpty(XCircleApplication.mLocationAreaStr)) {
            // Shown as "city area", the same two-part format the picker writes.
            mCityText.setText(XCircleApplication.mLocationCityStr + " " + XCircleApplication.mLocationAreaStr);
        }
    }

    /**
     * Looks up a location and its parent in DBCache and joins their names as "parent child".
     */
    private String getCityTextFromDB(int locationId) {
        Location location = DBCache.getInstance().getLocation(locationId);
        Location father = DBCache.getInstance().getLocation(location.parentId);
        return father.name + " " + location.name;

    }

    /**
     * Fills only the axes that are still 0 with the geocoded point, then creates the circle. A
     * null object ends the save with a toast and closes the waiting dialog.
     */
    private void handlerSearchResult(Address2GeoResultObject obj) {
        if (obj == null) {
            ToastUtil.showMessage("请输入有效的地址");
            XCircleApplication.stopWaitingDialog(CreateCircleActivity.this);
            return;
        }

        Address2GeoResultObject.Address2GeoResult result = obj.result;

        if (mLatitude == 0) {
            mLatitude = result.location.lat;
        }

        if (mLongitude == 0) {
            mLongitude = result.location.lng;
        }

        createCircle();

    }

}
