/*
 * Abstract per-row holder: setRow stores the row and calls initializeRowViews, after which
 * populateFrom fills the row from a data object, and getNewNodeWrapperObject yields a fresh holder
 * for each inflated row.
 */
package com.briralix.fleetadsdk.view.model;

import android.content.Context;
import android.view.View;

public abstract class NodeWrapper {
    protected Context mContext = null;
    protected View mRow = null;

    public NodeWrapper(Context context) {
        super();
        mContext = context;
    }

    public void setRow(View row) {
        mRow = row;
        initializeRowViews();
    }

    public abstract void initializeRowViews();

    public abstract void populateFrom(Object row);

    public abstract void populateFrom(Object row, Object additionalData);

    public abstract NodeWrapper getNewNodeWrapperObject();

}
