/*
 * Adapts a category list for a grid. The count is zero for a null list, ids are positions, and
 * each cell reuses or inflates the grid item layout and shows the category name.
 */
package com.dorsarel.sharecircle.activity.publish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.model.Category;

import java.util.List;

/**
 * One grid cell per category, showing its name.
 */
public class CategoryGridviewAdapter extends BaseAdapter {
    private Context mContext;
    private List<Category> mCategories;

    public CategoryGridviewAdapter(Context context, List<Category> categories) {
        mContext = context;
        mCategories = categories;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid rather than a failure.
        return mCategories == null ? 0 : mCategories.size();
    }

    @Override
    public Category getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent and only for new cells; a recycled cell skips this step.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_up_window_grid_view_item, null);
        }
        ((TextView) convertView.findViewById(R.id.categroy_tv)).setText(getItem(position).name);
        return convertView;
    }
}
