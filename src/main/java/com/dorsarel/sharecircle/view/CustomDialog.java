/*
 * Dialog that applies a themed layout resource when it is first created; the one-argument
 * constructor leaves the id at 0, so no content view is set.
 */
package com.dorsarel.sharecircle.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class CustomDialog extends Dialog {


    int mResourceId;

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme, int mResourceId) {
        super(context, theme);
        this.mResourceId = mResourceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mResourceId != 0) {
            setContentView(mResourceId);
        }
    }
}
