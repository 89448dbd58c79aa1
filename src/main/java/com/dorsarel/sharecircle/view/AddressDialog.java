/*
 * Shows a two-wheel picker for a location and its sub-location, both read from DBCache. The first
 * wheel lists the locations returned for id 0, and choosing one reloads the second wheel with the
 * children of that location's locationId. Both wheels share one scroll listener, whose flag makes
 * the first wheel ignore changes reported mid-scroll. The chosen indices stay in public fields, so
 * the caller can read them after the confirm button closes the dialog.
 */
package com.dorsarel.sharecircle.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.model.Location;
import com.dorsarel.sharecircle.view.widget.LocationAdapter;
import com.dorsarel.sharecircle.view.widget.OnWheelChangedListener;
import com.dorsarel.sharecircle.view.widget.OnWheelScrollListener;
import com.dorsarel.sharecircle.view.widget.WheelView;

import java.util.List;

public class AddressDialog extends Dialog {

	/**
	 * Set while either wheel is scrolling, because both wheels register the same scroll listener.
	 */
	private boolean timeScrolled = false;
	/**
	 * Indices into mLocationLevel1 and mLocationLevel2, which callers read after the dialog is
	 * dismissed.
	 */
	public int selectedLevel1=0;
	public int selectedLevel2=0;

	public List<Location> mLocationLevel1;
	public List<Location> mLocationLevel2;

	public AddressDialog(Context context) {
		super(context);
		setContentView(R.layout.view_address_picker);
		setCanceledOnTouchOutside(true);
		final WheelView hours = (WheelView) findViewById(R.id.hour);
		// Needs at least one top-level location, because the second wheel is filled from entry 0.
		mLocationLevel1 = DBCache.getInstance().getLocations(0);
		hours.setAdapter(new LocationAdapter(mLocationLevel1));

		final WheelView mins = (WheelView) findViewById(R.id.mins);
		mLocationLevel2 = DBCache.getInstance().getLocations(mLocationLevel1.get(0).locationId);
		mins.setAdapter(new LocationAdapter(mLocationLevel2));
		mins.setCyclic(true);


		// 设置监听
		OnWheelChangedListener wheelListener1 = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A change reported during a scroll leaves selectedLevel1 and the second wheel
				// untouched.
				if (!timeScrolled) {
					selectedLevel1 = newValue;
					// Replacing the adapter puts the second wheel back on its first entry, and
					// selectedLevel2 with it.
					mLocationLevel2 = DBCache.getInstance().getLocations(mLocationLevel1.get(newValue).locationId);
					mins.setAdapter(new LocationAdapter(mLocationLevel2));
					selectedLevel2 = 0;
				}
			}
		};
		OnWheelChangedListener wheelListener2 = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedLevel2 = newValue;
			}
		};
		// 添加change事件
		hours.addChangingListener(wheelListener1);
		// 添加change事件
		mins.addChangingListener(wheelListener2);
		// 添加滚动事件
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
			}
		};
		hours.addScrollingListener(scrollListener);
		mins.addScrollingListener(scrollListener);


		findViewById(R.id.picker_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
