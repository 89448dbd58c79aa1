/*
 * Shows a list of categories, each with a check mark. At most one category is checked at a time.
 * Only the first four rows are shown while collapsed, and all of them when expanded. Selection
 * lives in a boolean array kept parallel to the category list. Each tap on a name updates that
 * array and the visible marks, then hands the whole list and array to the registered listener.
 * Replacing the list through notifyDataSetChanged(List) resets every selection and asks the owning
 * StaticListView to redraw. clear() unchecks everything without telling anyone.
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briralix.fleetadsdk.view.StaticListView;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.model.Category;

import java.util.ArrayList;
import java.util.List;

public class SearchCategoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<Category> categories;
	/**
	 * One flag per category, by the same index. The array is rebuilt all false whenever the list
	 * is replaced, so a selection never carries over to new data.
	 */
	private boolean[] flags;
	/**
	 * Each getView call appends its check image here, so a tap or clear() can hide the marks on
	 * rows that were built earlier.
	 */
	private ArrayList<ImageView> mCheckboxs = new ArrayList<ImageView>();
	private StaticListView mParent;
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_EXPAND = 1;
	/**
	 * Decides how many rows getCount reports. setStatus does not refresh the list itself, so a
	 * refresh has to follow before the row count changes on screen.
	 */
	private int status = STATUS_NORMAL;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	private OnCategorySelectedListener mOnCategorySelectedListener;

	public void setOnCategorySelectedListener(
			OnCategorySelectedListener onCategorySelectedListener) {
		mOnCategorySelectedListener = onCategorySelectedListener;
	}

	/**
	 * The list must be non-null here because the flag array is sized from it.
	 */
	public SearchCategoryAdapter(Context context, List<Category> categories,
			StaticListView parent) {
		mContext = context;
		this.categories = categories;
		flags = new boolean[categories.size()];
		mParent = parent;
	}

	/**
	 * Unlike BaseAdapter's method of the same name, this one swaps the data and refreshes through
	 * the parent view, not through the adapter's own observers.
	 */
	public void notifyDataSetChanged(List<Category> categories) {
		this.categories = categories;
		flags = new boolean[categories.size()];
		mParent.notifyDatasetChanged();
	}

	public int getCount() {
		int result = 0;
		// For example, 10 categories give 4 rows collapsed and 10 expanded, and 3 categories give
		// 3 either way. A status other than the two constants gives 0.
		switch (status) {
		case STATUS_NORMAL:
			// 收起状态只显示前4项
			result = categories == null ? 0 : Math.min(4, categories.size());
			break;
		case STATUS_EXPAND:
			result = categories == null ? 0 : categories.size();
			break;

		default:
			break;
		}
		return result;

	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused. The check image
		// starts out matching flags[position].
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_search_item, null);
		TextView name = (TextView) view.findViewById(R.id.search_item_name);
		name.setText(categories.get(position).name);
		final ImageView cb = (ImageView) view.findViewById(R.id.category_check);
		mCheckboxs.add(cb);
		if (flags[position]) {
			cb.setVisibility(View.VISIBLE);
		} else {
			cb.setVisibility(View.INVISIBLE);
		}

		// 单选：选中一项时清除其他项
		name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A hidden mark means this row is unchecked. All flags and marks are cleared
				// before this row is checked, so if row 1 was checked, tapping row 3 leaves only
				// flags[3] true. Tapping a checked row unchecks it and leaves nothing selected.
				if (cb.getVisibility() == View.INVISIBLE) {
					for (int i = 0; i < flags.length; i++) {
						flags[i] = false;
					}
					for (int i = 0; i < mCheckboxs.size(); i++) {
						mCheckboxs.get(i).setVisibility(View.INVISIBLE);
					}
					cb.setVisibility(View.VISIBLE);
					flags[position] = true;
				} else {
					cb.setVisibility(View.INVISIBLE);
					flags[position] = false;
				}
				// The listener receives the full array, which holds either zero or one true entry.
				if (mOnCategorySelectedListener != null) {
					mOnCategorySelectedListener.OnCategorySelected(categories,
							flags);
				}
			}
		});
		return view;
	}

	public void clear() {
		for (ImageView view : mCheckboxs) {
			view.setVisibility(View.INVISIBLE);
		}
		for (int i = 0; i < flags.length; i++) {
			flags[i] = false;
		}

	}

	public interface OnCategorySelectedListener {
		public void OnCategorySelected(List<Category> categories, boolean[] flag);
	}

}
