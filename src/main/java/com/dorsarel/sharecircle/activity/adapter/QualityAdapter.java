/*
 * Lists quality options by name, reusing the circle list row layout with its location view hidden.
 * The list is held by reference, set through setDataList, and shows zero rows until it is set.
 */
package com.dorsarel.sharecircle.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.model.Quality;

import java.util.List;

public class QualityAdapter extends BaseAdapter {

    private Context            mContext;
    private List<Quality> mDataList;
    public List<Quality> getmDataList() {
        return mDataList;
    }

    /**
     * Replaces the list by reference and redraws; null gives zero rows.
     */
    public void setDataList(List<Quality> mDataList) {
        this.mDataList = mDataList;
        notifyDataSetChanged();
    }

    public QualityAdapter( Context ctx) {
        this.mContext = ctx;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Quality getItem(final int position) {
        return mDataList == null ? (Quality) (Object) 0 : mDataList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position itself serves as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup group) {

        ViewHolder holder = null;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_mycircle_item, null);
            // The location view is hidden only when a row is inflated. Rows offered for reuse come
            // from this adapter's own inflations, so they are already hidden.
            view.findViewById(R.id.myCircle_location).setVisibility(View.GONE);
            holder = new ViewHolder();
            holder.mCircleName = (TextView) view.findViewById(R.id.myCircle_name);
            holder.mBtnImage = (ImageView) view.findViewById(R.id.myCircle_into_btn);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        // Only the name is bound on each call; the cached button view is left as the layout
        // defines it.
        holder.mCircleName.setText(getItem(position).name);


        return view;
    }

    class ViewHolder {
        public TextView mCircleName;
        public ImageView mBtnImage;
    }

}
