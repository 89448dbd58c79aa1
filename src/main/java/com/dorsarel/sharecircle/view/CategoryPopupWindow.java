/*
 * Shows categories as a full-width grid in a focusable popup and remembers the one the user taps.
 * A tap stores categories.get(position) and closes the popup, so the same list must also back the
 * adapter for positions to match. getSelectedCategory returns null before any tap and the last
 * pick after one.
 */
package com.dorsarel.sharecircle.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.publish.CategoryGridviewAdapter;
import com.dorsarel.sharecircle.model.Category;

import java.util.List;

public class CategoryPopupWindow extends PopupWindow {
    private GridView mGridView;
    private CategoryGridviewAdapter mCategoryGridviewAdapter;

    private Category mCategory;

    public CategoryPopupWindow(Context context, final List<Category> categories) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_up_window_category, null);


        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key and touch focus while it is shown.
        setFocusable(true);

        mGridView = (GridView) view.findViewById(R.id.grid_view_categroy);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedCategory(categories.get(position));
                dismiss();
            }
        });
        // The adapter gets the same list the click handler indexes, so a tapped position maps to
        // the category shown there.
        mCategoryGridviewAdapter = new CategoryGridviewAdapter(context, categories);

        mGridView.setAdapter(mCategoryGridviewAdapter);
    }

    private void setSelectedCategory(Category c) {
        mCategory = c;
    }

    public Category getSelectedCategory() {
        return mCategory;
    }
}
