/*
 * Placeholder view that inflates view_empty into itself and shows a message in its empty_text
 * view. The text view is looked up when a message is set, by the String constructor or by setText,
 * so setText works after any constructor.
 */
package com.dorsarel.sharecircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsarel.sharecircle.R;

public class EmptyView extends RelativeLayout {

    private TextView mText;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EmptyView(Context context) {
        super(context);
        initViews(context);
    }
    public EmptyView(Context context, String text) {
        super(context);
        initViews(context);
        mText = (TextView) findViewById(R.id.empty_text);
        mText.setText(text);
    }

    private void initViews(Context context) {
        // Inflated without a parent, so layout attributes on the XML root are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.view_empty, null);
        addView(view);
    }
    public void setText(String msg) {
        mText = (TextView) findViewById(R.id.empty_text);
        mText.setText(msg);
    }
}
