/*
 * The constructor only stores the texts and the type. onCreate inflates the layout, shows one of
 * the two button groups and binds its buttons. Because bind reads the listener fields at click
 * time, listeners can be set any time before a click.
 */
package com.briralix.fleetadsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briralix.fleetadsdk.R;
import com.briralix.fleetadsdk.feedback.SerializableFeedback;

/**
 * The app's alert (one button) and confirm (two buttons) dialog, built from common_dialog. A
 * button click closes the dialog and removes it from its activity's managed dialogs, so the next
 * showDialog with the same id builds it again with the current texts; then the listener runs.
 */
public class CommonDialog extends Dialog {

    public enum DialogType {
        DIALOG_TYPE_ONE_BUTTON, DIALOG_TYPE_TOW_BUTTON
    }

    /**
     * Kept so that a click can find the Activity managing this dialog; only an Activity context
     * allows removeDialog.
     */
    private final Context mContext;
    /**
     * The id the activity's showDialog used; removeDialog needs it to drop the cached instance.
     */
    private final int mDialogId;
    private final DialogType mDialogType;
    private final String mTitle;
    private final String mContent;
    private final SerializableFeedback mFeedback;
    private final String mLeftBtnText;
    private final String mRightBtnText;
    private View.OnClickListener mOneButtonClick;
    private View.OnClickListener mLeftButtonClick;
    private View.OnClickListener mRightButtonClick;

    public CommonDialog(Context context, int dialogId, DialogType dialogType, String title,
            String content, SerializableFeedback feedback) {
        // Without button texts, both confirm buttons keep the layout's labels.
        this(context, dialogId, dialogType, title, content, feedback, null, null);
    }

    public CommonDialog(Context context, int dialogId, DialogType dialogType, String title,
            String content, SerializableFeedback feedback, String leftBtnText, String rightBtnText) {
        // common_dialogue_style supplies the window look; the layout is not set until onCreate.
        super(context, R.style.common_dialogue_style);
        mContext = context;
        mDialogId = dialogId;
        mDialogType = dialogType;
        mTitle = title;
        mContent = content;
        mFeedback = feedback;
        mLeftBtnText = leftBtnText;
        mRightBtnText = rightBtnText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog);

        ((TextView) findViewById(R.id.common_dialog_title_text)).setText(mTitle);
        ((TextView) findViewById(R.id.common_dialog_content_text)).setText(mContent);

        View alertLayout = findViewById(R.id.common_dialog_alert_layout);
        View confirmLayout = findViewById(R.id.common_dialog_confirm_layout);
        // Any other type, including null, shows the two-button group.
        if (mDialogType == DialogType.DIALOG_TYPE_ONE_BUTTON) {
            alertLayout.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.GONE);
            // No text is passed, so the single button keeps its layout label.
            bind((Button) findViewById(R.id.common_dialog_alert_btn_ok), null, 0);
        } else {
            alertLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
            // The left button is the layout's ok button and the right one its no button, matching
            // which values 1 and 2.
            bind((Button) findViewById(R.id.common_dialog_confirm_btn_ok), mLeftBtnText, 1);
            bind((Button) findViewById(R.id.common_dialog_confirm_btn_no), mRightBtnText, 2);
        }
    }

    /**
     * which: 0 the single button, 1 the left (OK) one, 2 the right (cancel) one. A null text
     * keeps the layout's own.
     */
    private void bind(Button button, String text, final int which) {
        if (text != null) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first lets the listener run with the dialog already closed, so it may
                // open another dialog, even one with the same id.
                dismiss();
                // With a non-Activity context, no managed dialog is removed.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).removeDialog(mDialogId);
                }
                // A listener that was never set makes the click only close the dialog.
                View.OnClickListener listener = which == 0 ? mOneButtonClick
                        : which == 1 ? mLeftButtonClick : mRightButtonClick;
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * Read at click time, so setting it after show still takes effect.
     */
    public void setOneButtonClick(View.OnClickListener listener) {
        mOneButtonClick = listener;
    }

    public void setLeftButtonClick(View.OnClickListener listener) {
        mLeftButtonClick = listener;
    }

    public void setRightButtonClick(View.OnClickListener listener) {
        mRightButtonClick = listener;
    }
}
