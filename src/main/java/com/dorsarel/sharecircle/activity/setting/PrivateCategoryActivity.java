/*
 * Lists each category from the database cache with a checkbox per row, pre-checking those already
 * in the application's private category set, and on save stores the checked ones and triggers a
 * sync. initViews builds parallel lists of categories and flags and hands both to FilterAdapter.
 * The adapter keeps them index-aligned, and the checkbox listener and the row click both write
 * into the flag list. uploadData reads the flags back through getSelectedItems.
 */
package com.dorsarel.sharecircle.activity.setting;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.model.Category;
import com.dorsarel.sharecircle.view.ActionBar2;

import java.util.ArrayList;
import java.util.List;

public class PrivateCategoryActivity extends XCircleBaseActivity {

    private ActionBar2 mActionBar;
    private ListView list;
    private FilterAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_category);

        initViews();
    }

    private void initViews() {
        mActionBar = (ActionBar2) findViewById(R.id.actionbar);
        // The left back button only closes the screen without saving; the right save button is the
        // only path to uploadData.
        mActionBar.initActionBar(this, "", R.drawable.selector_back, "我关注的分类", -1, "保存", new ActionBar2.OnActionBarItemClickListener() {
            @Override
            public void onRightClick() {
                uploadData();
            }
            @Override
            public void onLeftClick() {
                finish();
            }
        });

        list = (ListView) findViewById(R.id.categoty_list);
        // This local list shadows the ListView field of the same name, which is why the lines
        // below reach the view through this.list.
        List<Category> list = DBCache.getInstance().getCategories();
        List<Category> selectCategory = XCircleApplication.getPrivateCategory();

        // Builds one flag per category at the same index. A null saved selection leaves every flag
        // false, and matching goes through contains, so it depends on Category's equality.
        List<Boolean> selectedList = new ArrayList<>();
        for (int i = 0; i < list.size(); i ++){
            if (selectCategory != null && selectCategory.contains(list.get(i))){
                selectedList.add(true);
            } else {
                selectedList.add(false);
            }
        }
        mAdapter = new FilterAdapter();
        mAdapter.setDatas(list, selectedList);
        this.list.setAdapter(mAdapter);
        // An empty ColorDrawable with zero height removes the visible divider between rows.
        this.list.setDivider(new ColorDrawable());
        this.list.setDividerHeight(0);
    }

    private void uploadData(){
        // The cast holds because getSelectedItems builds its result as an ArrayList.
        ArrayList<Category> selectCtegorys = (ArrayList<Category>) mAdapter.getSelectedItems();
        // Saving comes before the sync call, and the screen closes right after both are issued.
        XCircleApplication.savePrivateCategory(selectCtegorys);
        XCircleApplication.syncPrivateCategory();
        finish();
    }

    /**
     * Keeps categories and their checked flags in two lists that must stay the same length and
     * index-aligned, because getView indexes both with the same position.
     */
    public class FilterAdapter extends BaseAdapter {
        private java.util.List<Category> mDatas;
        private List<Boolean> mSelected;


        /**
         * Starts every row unchecked with a fresh flag list.
         */
        public void setDatas(java.util.List<Category> datas) {
            mDatas = datas;
            mSelected = new ArrayList<Boolean>();
            for(int i=0;i<mDatas.size();i++){
                mSelected.add(new Boolean(false));
            }
            notifyDataSetChanged();
        }
        /**
         * Keeps the given flag list itself, so checkbox changes write into the caller's list.
         */
        public void setDatas(java.util.List<Category> datas, List<Boolean> bools) {
            mDatas = datas;
            mSelected = bools;
            notifyDataSetChanged();
        }
        /**
         * Walks the flags and collects the category at each true index, in list order; for flags
         * true, false, true it returns items 0 and 2.
         */
        public java.util.List<Category> getSelectedItems() {
            List<Category> selectedItems = new ArrayList<Category>();
            for(int i=0;i<mSelected.size();i++){
                if(mSelected.get(i).booleanValue()==true){
                    selectedItems.add(mDatas.get(i));
                }
            }
            return selectedItems;
        }

        @Override
        public int getCount() {
            // Reports zero rows until setDatas has been called.
            if(mDatas==null){
                return 0;
            }
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Inflates a view and injects a holder only for a new row; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_private_category_item, null);
                viewHolder = new ViewHolder();
                ButterKnife.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A recycled row's checkbox still carries the listener for its previous position. It
            // is removed before setChecked, which would otherwise write this row's state into the
            // old index.
            viewHolder.checkbox.setOnCheckedChangeListener(null);
            if (mSelected.get(position)) {
                viewHolder.checkbox.setVisibility(View.VISIBLE);
                viewHolder.checkbox.setChecked(true);
            }else{
                viewHolder.checkbox.setChecked(false);
                viewHolder.checkbox.setVisibility(View.VISIBLE);
            }
            bindCategory(position, viewHolder, mDatas.get(position));
            bindCategotyClickListener(convertView, viewHolder, position);
            return convertView;
        }
        /**
         * Fills the title and checkbox for the row, then attaches a listener that captures this
         * position, so a direct tap on the checkbox updates the matching flag.
         */
        private void bindCategory(final int position, ViewHolder viewHolder, Category categoty) {
            viewHolder.titile.setText(categoty.name);
            viewHolder.titile.setTextColor(Color.DKGRAY);
            viewHolder.checkbox.setVisibility(View.VISIBLE);
            viewHolder.checkbox.setOnCheckedChangeListener(null);
            viewHolder.checkbox.setEnabled(true);
            viewHolder.checkbox.setClickable(true);
            viewHolder.checkbox.setChecked(mSelected.get(position));
            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mSelected.set(position, isChecked);
                }
            });
        }


        /**
         * A tap anywhere on the row flips the flag. The checkbox listener is detached while
         * setChecked mirrors the new value, so the flag is written only once, and is then
         * reattached for later taps.
         */
        private void bindCategotyClickListener(View convertView, final ViewHolder viewHolder, final int position) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    viewHolder.checkbox.setOnCheckedChangeListener(null);
                    mSelected.set(position, !mSelected.get(position));
                    viewHolder.checkbox.setChecked(mSelected.get(position));
                    viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            mSelected.set(position, isChecked);
                        }
                    });
                }
            });
        }



        /**
         * Fields are filled by ButterKnife.inject from the ids in the annotations and are read by
         * bindCategory and getView.
         */
        class ViewHolder {
            @InjectView(R.id.filter_item_title)
            TextView titile;

            @InjectView(R.id.filter_item_checkbox)
            CheckBox checkbox;

            @InjectView(R.id.filter_item_line)
            View line;
        }

    }
}
