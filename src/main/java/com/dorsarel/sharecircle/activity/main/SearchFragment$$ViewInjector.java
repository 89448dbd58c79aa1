/*
 * Binds SearchFragment's annotated view fields to views in its inflated layout and attaches its
 * two click-handler methods. inject looks up each view by id, casts it to the field's type and
 * stores it on the fragment. reset undoes only the field assignments. The description strings
 * passed to each lookup name the field or method for the Finder's error message when a view is
 * missing or has the wrong type.
 */
package com.dorsarel.sharecircle.activity.main;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorsarel.sharecircle.R;

import org.apmem.tools.layouts.FlowLayout;

public class SearchFragment$$ViewInjector<T extends com.dorsarel.sharecircle.activity.main.SearchFragment> implements ButterKnife.Injector<T> {
  /**
   * source is the root view or object the Finder searches; every lookup here is required, so an
   * absent id fails injection instead of leaving a null field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // search_clear is used twice: it is stored as mClear and also gets the clearHistory click
    // handler.
    view = finder.findRequiredView(source, R.id.search_clear, "field 'mClear' and method 'clearHistory'");
    target.mClear = (TextView) finder.castView(view, R.id.search_clear, "field 'mClear'");
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive in quick succession, so a
    // double tap runs clearHistory once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearHistory();
      }
    });
    view = finder.findRequiredView(source, R.id.search_history, "field 'mSearchHistory'");
    target.mSearchHistory = (FlowLayout) finder.castView(view, R.id.search_history, "field 'mSearchHistory'");
    view = finder.findRequiredView(source, R.id.search_hot, "field 'mSearchHot'");
    target.mSearchHot = (FlowLayout) finder.castView(view, R.id.search_hot, "field 'mSearchHot'");
    view = finder.findRequiredView(source, R.id.search_edittext, "field 'searchEdittext'");
    target.searchEdittext = (EditText) finder.castView(view, R.id.search_edittext, "field 'searchEdittext'");
    view = finder.findRequiredView(source, R.id.search_tag, "field 'searchTag'");
    target.searchTag = (TextView) finder.castView(view, R.id.search_tag, "field 'searchTag'");
    view = finder.findRequiredView(source, R.id.search_edit_clear, "field 'mClearButton'");
    target.mClearButton = (ImageView) finder.castView(view, R.id.search_edit_clear, "field 'mClearButton'");
    view = finder.findRequiredView(source, R.id.search_history_container, "field 'mHistoryContainer'");
    // Stored as a plain View, so no cast is performed.
    target.mHistoryContainer = view;
    // ab_left_container is bound only to the leftClick method; no field keeps a reference to it.
    view = finder.findRequiredView(source, R.id.ab_left_container, "method 'leftClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.leftClick();
      }
    });
  }

  /**
   * Nulls the same seven fields inject set, so the fragment drops its references once its view is
   * gone; listeners already attached to the views are left in place.
   */
  @Override public void reset(T target) {
    target.mClear = null;
    target.mSearchHistory = null;
    target.mSearchHot = null;
    target.searchEdittext = null;
    target.searchTag = null;
    target.mClearButton = null;
    target.mHistoryContainer = null;
  }
}
