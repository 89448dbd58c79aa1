/*
 * Fills a filter popup row holder with its five views from an inflated row: title, checkbox,
 * underline, and the edit and cancel text buttons. reset sets all five back to null.
 * FilterAdapter.getView runs inject once for each newly inflated row and stores the holder as the
 * row's tag, so recycled rows keep using these references.
 */
package com.dorsarel.sharecircle.activity.main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dorsarel.sharecircle.R;

public class MainFragment$FilterAdapter$ViewHolder$$ViewInjector<T extends com.dorsarel.sharecircle.activity.main.MainFragment.FilterAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.filter_item_title, "field 'titile'");
    target.titile = finder.castView(view, R.id.filter_item_title, "field 'titile'");
    view = finder.findRequiredView(source, R.id.filter_item_checkbox, "field 'checkbox'");
    target.checkbox = finder.castView(view, R.id.filter_item_checkbox, "field 'checkbox'");
    view = finder.findRequiredView(source, R.id.filter_item_line, "field 'line'");
    // The underline is kept as a plain View, so no cast is needed. ViewHolder.setSelected only
    // changes its background colour.
    target.line = view;
    view = finder.findRequiredView(source, R.id.filter_item_edit, "field 'mEdit'");
    target.mEdit = finder.castView(view, R.id.filter_item_edit, "field 'mEdit'");
    view = finder.findRequiredView(source, R.id.filter_item_cancel, "field 'mCancel'");
    target.mCancel = finder.castView(view, R.id.filter_item_cancel, "field 'mCancel'");
  }

  @Override public void reset(T target) {
    target.titile = null;
    target.checkbox = null;
    target.line = null;
    target.mEdit = null;
    target.mCancel = null;
  }
}
