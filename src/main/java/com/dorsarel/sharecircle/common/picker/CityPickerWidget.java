/*
 * Dialog with two wheels: choose a province, then one of its cities, both read from DBCache.
 * onCreate first looks for the province whose id equals XCircleApplication.mLocationIdCity.
 * Failing that it takes the first name containing 上海, and failing that the first province. It then
 * shows that province's cities with the first one preselected. Turning the province wheel reloads
 * the city list and resets the choice to its first city. Turning the city wheel updates mCity,
 * mLocationId and mLocation, which callers read through the getters, for instance from the finish
 * listener that runs before the dialog dismisses.
 */
package com.dorsarel.sharecircle.common.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.model.Location;
import com.pelvavia.android.util.StrUtil;

import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class CityPickerWidget extends Dialog {

    private NumberPicker mProvincePicker, mCityPicker;
    private TextView mFinishBtn, mTitleTextView;
    private String mTitle;
    private boolean mShowValueOnTitle = true;
    private View.OnClickListener mOnFinishClickListener;
    /**
     * Stays -1 until onCreate preselects a city.
     */
    private int mLocationId = -1;
    private Location mLocation = null;
    /**
     * Index of the chosen province in mLocationsLevel1 and the province wheel's starting value; -1
     * means no match yet.
     */
    private int isFind = -1;

    private  List<Location> mLocationsLevel1;
    private  List<Location> mLocationsLevel2;

    public CityPickerWidget(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_picker_dialog);
        
        
        
        
        // Called with 0 for the top level; later calls pass a province's locationId to get its
        // cities.
        mLocationsLevel1 = DBCache.getInstance().getLocations(0);
        
        int size = mLocationsLevel1.size();
        for (int i = 0; i < size; i++) {
            if (XCircleApplication.mLocationIdCity == mLocationsLevel1.get(i).locationId) {
                mProvince = mLocationsLevel1.get(i).name;
                mLocationsLevel2 = DBCache.getInstance().getLocations(mLocationsLevel1.get(i).locationId);
                isFind = i;
                break;
            } else {
                isFind = -1;
            }
        }
        
        
        // The else branch sets 0 on each mismatch, so when no name contains 上海 index 0 is picked,
        // and its child list is loaded after the loop.
        if (isFind == -1) {
            for (int i = 0; i < size; i++) {
                if (mLocationsLevel1.get(i).name.contains("上海")) {
                    mProvince = mLocationsLevel1.get(i).name;
                    mLocationsLevel2 = DBCache.getInstance().getLocations(mLocationsLevel1.get(i).locationId);
                    isFind = i;
                    break;
                } else {
                    isFind = 0;
                }
            }
            if (mLocationsLevel2 == null) {
                mProvince = mLocationsLevel1.get(isFind).name;
                mLocationsLevel2 = DBCache.getInstance().getLocations(mLocationsLevel1.get(isFind).locationId);
            }
        }
        
        
        
        // The first city starts selected, matching the city wheel's value 0 below; an empty city
        // list would make get(0) throw.
        mCity = mLocationsLevel2.get(0).name;
        mLocationId = mLocationsLevel2.get(0).locationId;
        // Reads the province's city list again from DBCache and takes its first entry as the
        // initial location.
        mLocation = DBCache.getInstance().getLocations(mLocationsLevel1.get(isFind).locationId).get(0);
        mProvincePicker = (NumberPicker) findViewById(R.id.provincePicker);
        mCityPicker = (NumberPicker) findViewById(R.id.cityPicker);

        mProvincePicker.setMinValue(0);
        mProvincePicker.setOnValueChangedListener(mOnProvinceChangeListener);
        // Wheel index i corresponds to mLocationsLevel1.get(i), because getNames keeps list order.
        mProvincePicker.setDisplayedValues(getNames(mLocationsLevel1));
        mProvincePicker.setMaxValue(mLocationsLevel1.size() - 1);
        mProvincePicker.setFocusable(false);
        mProvincePicker.setFocusableInTouchMode(false);
        mProvincePicker.setWrapSelectorWheel(false);
        mProvincePicker.setMaxTextLength(4);
        mProvincePicker.setInputAble(false);
        
        /**
         * select the province found above
         */
        mProvincePicker.setValue(isFind);
        
        

        mCityPicker.setFocusable(true);
        mCityPicker.setFocusableInTouchMode(true);
        mCityPicker.setOnValueChangedListener(mOnCityChangeListener);
        mCityPicker.setMaxTextLength(4);
        mCityPicker.setInputAble(false);
        mCityPicker.setDisplayedValues(getNames(mLocationsLevel2));
        mCityPicker.setValue(0);
        mCityPicker.setMaxValue(mLocationsLevel2.size() - 1);
        mCityPicker.setWrapSelectorWheel(false);
        mCityPicker.invalidate();

        mTitleTextView = (TextView) findViewById(R.id.title);
        mFinishBtn = (TextView) findViewById(R.id.finish);
        mFinishBtn.setOnClickListener(mFinishClickListener);
        // mTitle is applied only here, so setTitle has an effect only when it is called before the
        // dialog is first created.
        if (!StrUtil.isEmpty(mTitle))
            mTitleTextView.setText(mTitle);
    }

    private View.OnClickListener mFinishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With a listener set, the listener runs first and can still read the selection, then
            // the dialog dismisses.
            if (mOnFinishClickListener == null) {
                CityPickerWidget.this.dismiss();
            } else {
                mOnFinishClickListener.onClick(mFinishBtn);
                CityPickerWidget.this.dismiss();
            }

        }
    };

    private NumberPicker.OnValueChangeListener mOnProvinceChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // newVal indexes mLocationsLevel1; the city choice falls back to the new province's
            // first city.
            mProvince = mLocationsLevel1.get(newVal).name;
            mLocationsLevel2 = DBCache.getInstance().getLocations(mLocationsLevel1.get(newVal).locationId);
            mCity = mLocationsLevel2.get(0).name;
            mLocationId = mLocationsLevel2.get(0).locationId;
            mLocation = mLocationsLevel2.get(0);
            updateCities();
        }
    };
    private NumberPicker.OnValueChangeListener mOnCityChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // newVal indexes the current mLocationsLevel2, which the province listener keeps in
            // step with the wheel's names.
            mCity = mLocationsLevel2.get(newVal).name;
            mLocationId = mLocationsLevel2.get(newVal).locationId;
            mLocation = mLocationsLevel2.get(newVal);
        }
    };

    /**
     * mArea is set only by setInitValue; no wheel here chooses an area.
     */
    public String mProvince, mCity, mArea;

    /**
     * Updates the city data
     */
    private void updateCities() {
        // Update city wheel
        mCityPicker.setDisplayedValues(null);
        // The old names are cleared before the value and range change and the new names are set
        // afterwards. This way the wheel never pairs one province's names with another province's
        // range.
        mCityPicker.setValue(0);
        mCityPicker.setMaxValue(mLocationsLevel2.size() - 1);
        mCityPicker.setDisplayedValues(getNames(mLocationsLevel2));
        mCityPicker.invalidate();

    }

    /**
     * Stores the values only while the wheels have not been created yet. onCreate later replaces
     * mProvince and mCity with its own preselection.
     */
    public void setInitValue(String p, String c, String a) {
        if (mProvincePicker == null) {
            mProvince = p;
            mCity = c;
            mArea = a;
        }
    }

    /**
     * Joins with single spaces; an unset field appears as the text "null".
     */
    public String getCurrentValue() {
        return mProvince + " " + mCity + " " + mArea;
    }


    public void setTitle(String p) {
        mTitle = p;
    }

    public void setOnFinishClickListener(View.OnClickListener l) {
        mOnFinishClickListener = l;
    }

    public boolean isShowValueOnTitle() {
        return mShowValueOnTitle;
    }

    public void setShowValueOnTitle(boolean showValueOnTitle) {
        this.mShowValueOnTitle = showValueOnTitle;
    }

    /**
     * Builds the labels in list order, so wheel index equals list index.
     */
    private String[] getNames(List<Location> locations) {
        String[] res = new String[locations.size()];
        for (int i = 0; i < locations.size(); i++) {
            res[i] = locations.get(i).name;
        }
        return res;
    }

    /**
     * Returns the first location whose name is exactly equal to name, or null when none matches.
     */
    private Location getLocation(List<Location> locations, String name) {
        for (Location p : locations) {
            if (p.name.equals(name))
                return p;
        }
        return null;
    }

    public int getLocationId() {
        return mLocationId;
    }

    public Location getLocation() {
        return mLocation;
    }

}
