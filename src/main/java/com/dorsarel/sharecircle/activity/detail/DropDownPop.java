/*
 * Builds a focusable popup menu with report, edit, share, delete and archive entries. All five
 * entries share one caller-supplied click listener, which has to tell them apart by the clicked
 * view. Which entries show depends on whether the viewer owns the item and whether the item is
 * archived.
 */
package com.dorsarel.sharecircle.activity.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dorsarel.sharecircle.R;

public class DropDownPop extends PopupWindow {
	private View.OnClickListener mOncClickListener;
	private View report;
	private View edit;
	private View share;
	private View delete;
	private View archived;

	public DropDownPop(Context ctx, boolean isCurrentUser, boolean isAchieved,
			View.OnClickListener onClickListener) {
		super(ctx);
		mOncClickListener = onClickListener;
		View view = LayoutInflater.from(ctx).inflate(
				R.layout.view_detail_drop_down, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		report = view.findViewById(R.id.detail_report);
		edit = view.findViewById(R.id.detail_edit);
		share = view.findViewById(R.id.detail_share);
		delete = view.findViewById(R.id.detail_delete);
		archived = view.findViewById(R.id.detail_archived);
		report.setOnClickListener(mOncClickListener);
		edit.setOnClickListener(mOncClickListener);
		share.setOnClickListener(mOncClickListener);
		delete.setOnClickListener(mOncClickListener);
		archived.setOnClickListener(mOncClickListener);

		// A non-owner loses edit, delete and archive. An owner loses report, and if the item is
		// archived also loses archive and edit while delete is forced visible. An owner's
		// unarchived item keeps whatever visibility the layout gives the other entries.
		if (isCurrentUser) {
			report.setVisibility(View.GONE);
			
			if (isAchieved) {
				archived.setVisibility(View.GONE);
				edit.setVisibility(View.GONE);
				delete.setVisibility(View.VISIBLE);
			}

		} else {
			edit.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
			archived.setVisibility(View.GONE);
		}

	}

}
