/*
 * A full-screen image viewer. It reads an image address from the launching intent and loads it
 * into a TouchView through BitmapManager. It closes on the first touch-down reported by the view.
 * The cover image and loading container start hidden.
 */
package com.dorsarel.sharecircle.common;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.briralix.fleetadsdk.cache.BitmapManager;
import com.briralix.fleetadsdk.view.BaseActivity;
import com.briralix.fleetadsdk.view.TouchView;
import com.dorsarel.sharecircle.R;

public class PictureActivity extends BaseActivity {

	/**
	 * Intent extra key under which callers pass the image address.
	 */
	public static final String KEY_IMAGE = "KEY_IMAGE";

	private ImageView cover;
	private FrameLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		// This is null if the extra is missing; the value goes to displayImage unchanged.
		String imageUrl = getIntent().getStringExtra(KEY_IMAGE);
		TouchView touchView = (TouchView) findViewById(R.id.touch_view);
		cover = (ImageView) findViewById(R.id.cover);
		cover.setVisibility(View.GONE);
		container = (FrameLayout) findViewById(R.id.loading_container);
		container.setVisibility(View.GONE);

		BitmapManager.from(this).displayImage(touchView, imageUrl,
				-1, true);
		// Any touch-down on the image finishes the activity.
		touchView.setOnActionDownEvent(new TouchView.OnActionDownEvent() {

			@Override
			public void onActionDown() {
				finish();
			}
		});
	}
}
