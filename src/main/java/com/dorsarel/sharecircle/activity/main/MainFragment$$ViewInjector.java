/*
 * Binds MainFragment's four filter label TextViews and attaches click handlers to five filter tap
 * targets that open the fragment's filter popups. inject looks up each view by id in the given
 * source through the Finder. For the label fields it casts the view into the target's field. For
 * the tap targets it sets a DebouncingOnClickListener that calls the matching show...FilterPopup
 * method on the target. reset clears only the label fields, so the click listeners stay on the
 * views until those views are discarded.
 */
package com.dorsarel.sharecircle.activity.main;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorsarel.sharecircle.R;

public class MainFragment$$ViewInjector<T extends com.dorsarel.sharecircle.activity.main.MainFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup fails when the id is missing from the inflated layout, so fragment_main
    // must contain every id used here. The description string names the field or method in that
    // failure message.
    view = finder.findRequiredView(source, R.id.filter_source_text, "field 'mFilterSourceText'");
    target.mFilterSourceText = finder.castView(view, R.id.filter_source_text, "field 'mFilterSourceText'");
    view = finder.findRequiredView(source, R.id.filter_method_text, "field 'mFilterMethodText'");
    target.mFilterMethodText = finder.castView(view, R.id.filter_method_text, "field 'mFilterMethodText'");
    view = finder.findRequiredView(source, R.id.filter_category_text, "field 'mFilterCategoryText'");
    target.mFilterCategoryText = finder.castView(view, R.id.filter_category_text, "field 'mFilterCategoryText'");
    view = finder.findRequiredView(source, R.id.filter_category_text_discovery, "field 'mFilterCategoryTextDiscovery'");
    target.mFilterCategoryTextDiscovery = finder.castView(view, R.id.filter_category_text_discovery, "field 'mFilterCategoryTextDiscovery'");
    // From here on, views are looked up only to receive a listener and no field keeps them. This
    // is why reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.filter_categoty, "method 'showDiscoveryCategoryFilterPopup'");
    // The debouncing listener drops a second click that arrives before the first one has been
    // handled. A quick double tap therefore runs the popup method once, instead of opening the
    // popup and then closing it again.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showDiscoveryCategoryFilterPopup();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.filter_circle_categoty, "method 'showCircleCategoryFilterPopup'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showCircleCategoryFilterPopup();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.filter_city, "method 'showCityFilterPopup'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showCityFilterPopup();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.filter_method, "method 'showMethodFilterPopup'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showMethodFilterPopup();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.filter_source, "method 'showSourceFilterPopup'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showSourceFilterPopup();
        }
      }
    );
  }

  /**
   * Drops the fragment's references to the four label views so they are not kept after the view
   * hierarchy goes away. It must list the same fields that inject fills.
   */
  @Override public void reset(T target) {
    target.mFilterSourceText = null;
    target.mFilterMethodText = null;
    target.mFilterCategoryText = null;
    target.mFilterCategoryTextDiscovery = null;
  }
}
