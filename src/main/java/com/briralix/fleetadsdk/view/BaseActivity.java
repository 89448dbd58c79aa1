/*
 * Base screen that registers its handler with UIHandler in onCreate and unregisters it in
 * onDestroy, so UIHandler.finishAllUI and related calls can close it. It also builds two common
 * dialogs through the Activity dialog callbacks: startDialogBox stores the texts in fields, then
 * removeDialog and showDialog lead the platform to call onCreateDialog, which reads those fields.
 * Button clicks call protected hooks that subclasses override, and title and content survive
 * recreation through the instance state bundle.
 */
package com.briralix.fleetadsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.briralix.fleetadsdk.feedback.IFeedback;
import com.briralix.fleetadsdk.feedback.SerializableFeedback;
import com.briralix.fleetadsdk.service.UIHandler;

public class BaseActivity extends Activity {
    /**
     * Bundle keys for the dialog title and content, written in onSaveInstanceState and read in
     * onRestoreInstanceState.
     */
    private static final String BASE_SCREEN_DIALOG_TITLE_ID = "com.briralix.fleetadsdk.view.base.activity.dialog.title.id";
    private static final String BASE_SCREEN_DIALOG_CONTENT_ID = "com.briralix.fleetadsdk.view.base.activity.dialog.content.id";
    /**
     * Dialog ids passed to startDialogBox and matched in onCreateDialog.
     */
    public static final int DIALOG_COMMON_ALERT_ONE_BUTTON = 0x11001000;
    public static final int DIALOG_COMMON_CONFIRM_TWO_BUTTON = 0x11001001;
    
    /**
     * Holds the dialog last built by onCreateDialog.
     */
    protected Dialog mDialog;
    private String mDialogTitle = "";
    private String mDialogContent = "";
    private String mDialogConfirmLeftBtnText;
    private String mDialogConfirmRightBtnText;
    private IFeedback mFeedback = null;
    
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the activity, and UIHandler messages are handled there.
     */
    protected Handler mBaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
            if (null != msg) {
                switch (msg.what) {
                    // The finish request from UIHandler closes this screen; onDestroy then removes
                    // the handler from UIHandler.
                    case UIHandler.HANDLER_FINISH_SCREEN:
                    finish();
                        
                    break;

                default:
                    break;
                }
                
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registering here makes this screen the top of UIHandler's stack and its current
        // activity.
        UIHandler.getInstance().register(mBaseHandler, this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(BASE_SCREEN_DIALOG_TITLE_ID, mDialogTitle);
        outState.putString(BASE_SCREEN_DIALOG_CONTENT_ID, mDialogContent);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            mDialogTitle = savedInstanceState.getString(BASE_SCREEN_DIALOG_TITLE_ID);
            mDialogContent = savedInstanceState.getString(BASE_SCREEN_DIALOG_CONTENT_ID);
        }
        
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
       
    }
    
    
    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy means postToCurrentUI and finishAllUI no longer
        // reach this screen, and the current activity moves to the screen below.
        UIHandler.getInstance().unRegisterHandler(mBaseHandler);
        super.onDestroy();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Cleared first, so after an unknown id the field holds null rather than an earlier
        // dialog.
        mDialog = null;

        switch (id) {
            // mFeedback is cast to SerializableFeedback; a null value passes the cast.
            case DIALOG_COMMON_ALERT_ONE_BUTTON:
                // Show the alert dialog with one button:
                mDialog = new CommonDialog(this,
                        id,
                        CommonDialog.DialogType.DIALOG_TYPE_ONE_BUTTON,
                        mDialogTitle,
                        mDialogContent,
                        (SerializableFeedback) mFeedback);
                
                ((CommonDialog) mDialog).setOneButtonClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        processAlertDialogOneBtn();
                    }
                });

                break;
            // The left button maps to processConfirmDialogClickOK and the right one to
            // processConfirmDialogClickNO; their labels come from the five-argument
            // startDialogBox.
            case DIALOG_COMMON_CONFIRM_TWO_BUTTON:
                // Show the confirm dialog with two buttons:
                mDialog = new CommonDialog(this,
                        id,
                        CommonDialog.DialogType.DIALOG_TYPE_TOW_BUTTON,
                        mDialogTitle,
                        mDialogContent,
                        (SerializableFeedback) mFeedback,
                        mDialogConfirmLeftBtnText,
                        mDialogConfirmRightBtnText);

                ((CommonDialog) mDialog).setLeftButtonClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        
                        processConfirmDialogClickOK();

                    }
                }
                
                );

                ((CommonDialog) mDialog).setRightButtonClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        
                        processConfirmDialogClickNO();

                    }
                }
                
                
                );
                break;
            default:
                return null;

        }
        return mDialog;
    }

  
    /**
     * Sets the text fields before showDialog because onCreateDialog reads them when it builds the
     * dialog. The dialog kept from an earlier call is removed first, so it is built again with
     * these texts.
     */
    public void startDialogBox(String dialogTitle,
            String dialogMsg,
            int dialogID) {

        mDialogTitle = dialogTitle;
        mDialogContent = dialogMsg;
        removeDialog(dialogID);
        showDialog(dialogID);
    }
    
    /**
     * Used for the two-button dialog, whose labels this overload sets; the three-argument form
     * leaves the labels from any earlier call in place.
     */
    protected void startDialogBox(String dialogTitle,
            String dialogMsg,
            int dialogID,
            String leftButtonText,
            String rightButtonText) {

        mDialogTitle = dialogTitle;
        mDialogContent = dialogMsg;
        mDialogConfirmLeftBtnText = leftButtonText;
        mDialogConfirmRightBtnText = rightButtonText;
        removeDialog(dialogID);
        showDialog(dialogID);
    }

    // Should be overrided if u need use DIALOG_COMMON_ALERT_ONE_BUTTON later
    protected void processAlertDialogOneBtn() {

    }
    
    // Should be overrided if u need use DIALOG_COMMON_CONFIRM_TWO_BUTTON later
    protected void processConfirmDialogClickOK() {

    }
    // Should be overrided if u need use DIALOG_COMMON_CONFIRM_TWO_BUTTON later
    protected void processConfirmDialogClickNO() {

    }
}
