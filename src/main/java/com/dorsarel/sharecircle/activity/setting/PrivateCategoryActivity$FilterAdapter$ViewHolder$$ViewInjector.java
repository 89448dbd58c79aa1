/*
 * Binds the three row views of a PrivateCategoryActivity.FilterAdapter.ViewHolder by id from the
 * given source, casting each to its field type, and clears them again on reset.
 */
package com.dorsarel.sharecircle.activity.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dorsarel.sharecircle.R;

public class PrivateCategoryActivity$FilterAdapter$ViewHolder$$ViewInjector<T extends PrivateCategoryActivity.FilterAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    /**
     * findRequiredView fails when an id is absent from source, and the string names the field for
     * that error.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        target.titile = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.filter_item_title, "field 'titile'"), R.id.filter_item_title, "field 'titile'"));
        target.checkbox = ((CheckBox)finder.castView((View)finder.findRequiredView(source, R.id.filter_item_checkbox, "field 'checkbox'"), R.id.filter_item_checkbox, "field 'checkbox'"));
        target.line = ((View)finder.findRequiredView(source, R.id.filter_item_line, "field 'line'"));
    }

    /**
     * Drops the view references so the holder no longer keeps them.
     */
    @Override public void reset(T target) {
        target.titile = null;
        target.checkbox = null;
        target.line = null;
    }
}
