/*
 * Serves as a base activity that adds shared behaviour to every screen extending it. onCreate
 * registers mBaseHandler with UIHandler and onDestroy unregisters it. onResume and onPause begin
 * and end AeAgent page tracking under the name mapped to the concrete class in pages. Dialogs are
 * managed through showDialog: startDialogBox stores the title, content and button texts in fields,
 * and onCreateDialog reads them to build a one- or two-button CommonDialog whose clicks go to
 * overridable hooks. startActivity, startActivityForResult and finish apply the same slide
 * transition, and setupUI makes touches outside text fields hide the keyboard.
 */
package com.dorsarel.sharecircle.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.briralix.analytics.AeAgent;
import com.briralix.fleetadsdk.feedback.IFeedback;
import com.briralix.fleetadsdk.feedback.SerializableFeedback;
import com.briralix.fleetadsdk.lib.utils.Logger;
import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.briralix.fleetadsdk.service.UIHandler;
import com.briralix.fleetadsdk.view.CommonDialog;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.account.AccountActivity;
import com.dorsarel.sharecircle.activity.account.CircleSelectActivity;
import com.dorsarel.sharecircle.activity.account.CommonUserListActivity;
import com.dorsarel.sharecircle.activity.account.CreateAddressTencentActivity;
import com.dorsarel.sharecircle.activity.account.EditNameProfileActivity;
import com.dorsarel.sharecircle.activity.account.EditProfileActivity;
import com.dorsarel.sharecircle.activity.account.MyAddressActivity;
import com.dorsarel.sharecircle.activity.account.MyCircleActivity;
import com.dorsarel.sharecircle.activity.account.MyLikeActivity;
import com.dorsarel.sharecircle.activity.account.NoAccountActivity;
import com.dorsarel.sharecircle.activity.detail.DetailActivity;
import com.dorsarel.sharecircle.activity.login.LoginActivity;
import com.dorsarel.sharecircle.activity.login.SplashActivity;
import com.dorsarel.sharecircle.activity.main.MainActivity;
import com.dorsarel.sharecircle.activity.map.CommonMapTencentActivity;
import com.dorsarel.sharecircle.activity.message.ChatActivity;
import com.dorsarel.sharecircle.activity.publish.BrandActivity;
import com.dorsarel.sharecircle.activity.publish.CategoryActivity;
import com.dorsarel.sharecircle.activity.publish.DescActivity;
import com.dorsarel.sharecircle.activity.publish.PhotoGridActivity;
import com.dorsarel.sharecircle.activity.publish.PhotoListActivity;
import com.dorsarel.sharecircle.activity.publish.PublishActivity;
import com.dorsarel.sharecircle.activity.publish.QualityActivity;
import com.dorsarel.sharecircle.activity.setting.SettingActivity;
import com.dorsarel.sharecircle.common.PhotoViewActivity;
import com.dorsarel.sharecircle.common.PictureActivity;
import com.dorsarel.sharecircle.common.PublishPhotoViewActivity;

import java.util.HashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class XCircleBaseActivity extends SwipeBackActivity {
    /**
     * Ids passed to startDialogBox; onCreateDialog builds a one-button alert for the first and a
     * two-button confirm for the second.
     */
    public static final int DIALOG_COMMON_ALERT_ONE_BUTTON = 285216768;
    public static final int DIALOG_COMMON_CONFIRM_TWO_BUTTON = 285216769;
    
    /**
     * Title and content read by onCreateDialog; set by startDialogBox and restored after the
     * activity is recreated.
     */
    private String mDialogTitle = "";
    private String mDialogContent = "";
    private static final String BASE_SCREEN_DIALOG_TITLE_ID = "com.briralix.fleetadsdk.view.base.activity.dialog.title.id";
    private static final String BASE_SCREEN_DIALOG_CONTENT_ID = "com.briralix.fleetadsdk.view.base.activity.dialog.content.id";
    
    private IFeedback mFeedback = null;
    /**
     * Holds the dialog most recently built by onCreateDialog.
     */
    protected Dialog mDialog;
    /**
     * Maps each screen class to its tracking name; lookups use getClass(), so a subclass of a
     * listed screen gets null and logs nothing.
     */
    private static HashMap<Class, String> pages = new HashMap<Class,String>();
    // For CONFIRM Dialog
    // confirm dialog left button text
    private String mDialogConfirmLeftBtnText;
    // confirm dialog right button text
    private String mDialogConfirmRightBtnText;

    @SuppressLint("HandlerLeak")
    protected Handler mBaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null == msg) {
                return;
            }
            // A message whose what is 16777217 finishes this activity; all others are ignored.
            switch (msg.what) {
                case 16777217:
                    XCircleBaseActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };
    
    static {
        pages.put(MainActivity.class, "");
        pages.put(PublishActivity.class, "Post");
        pages.put(PhotoGridActivity.class, "");
        pages.put(PhotoListActivity.class, "");
        pages.put(DetailActivity.class, "Detail");
        pages.put(ChatActivity.class, "Chat");
        pages.put(MyCircleActivity.class, "CircleList");
        pages.put(CommonUserListActivity.class, "");
        pages.put(MyLikeActivity.class, "Like");
        pages.put(PictureActivity.class, "");
        pages.put(CommonMapTencentActivity.class, "ViewItemLocation");
        pages.put(LoginActivity.class, "Login");
        pages.put(AccountActivity.class, "");
        pages.put(EditProfileActivity.class, "EditProfile");
        pages.put(EditNameProfileActivity.class, "EditName");
        pages.put(PhotoViewActivity.class, "FullView");
        pages.put(PublishPhotoViewActivity.class, "");
        pages.put(MyAddressActivity.class, "AddressList");
        pages.put(CreateAddressTencentActivity.class, "CreateAddress");
        pages.put(NoAccountActivity.class, "PreLogin");
        pages.put(WelcomeActivity.class, "Welcome");
        pages.put(SplashActivity.class, "Splash");
        pages.put(CircleSelectActivity.class, "");
        pages.put(CategoryActivity.class, "");
        pages.put(DescActivity.class, "");
        pages.put(QualityActivity.class, "");
        pages.put(BrandActivity.class, "");
        pages.put(SettingActivity.class, "Setting");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy, so the handler stays registered only for this
        // activity's lifetime.
        UIHandler.getInstance().register(mBaseHandler, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the title and content lets a managed dialog that was showing be rebuilt with the
        // same texts after the activity is recreated.
        outState.putString(BASE_SCREEN_DIALOG_TITLE_ID, mDialogTitle);
        outState.putString(BASE_SCREEN_DIALOG_CONTENT_ID, mDialogContent);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            // The fields are set before super because the framework's restore step recreates
            // showing managed dialogs through onCreateDialog, which reads them.
            mDialogTitle = savedInstanceState.getString(BASE_SCREEN_DIALOG_TITLE_ID);
            mDialogContent = savedInstanceState.getString(BASE_SCREEN_DIALOG_CONTENT_ID);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AEPageTrackIngStart();
    }

    @Override
    protected void onDestroy() {
        UIHandler.getInstance().unRegisterHandler(mBaseHandler);
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Cleared first so an unknown id returns null rather than an earlier dialog.
        mDialog = null;
        switch (id) {
            case DIALOG_COMMON_ALERT_ONE_BUTTON:
                // The single button routes to processAlertDialogOneBtn, which subclasses override.
                mDialog = new CommonDialog(this, id, CommonDialog.DialogType.DIALOG_TYPE_ONE_BUTTON, mDialogTitle, mDialogContent,
                        (SerializableFeedback) mFeedback);
                ((CommonDialog) mDialog).setOneButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processAlertDialogOneBtn();
                    }
                });
                break;
            case DIALOG_COMMON_CONFIRM_TWO_BUTTON:
                // The left button maps to the OK hook and the right button to the NO hook, with
                // texts from the last startDialogBox call that set them.
                mDialog = new CommonDialog(this, id, CommonDialog.DialogType.DIALOG_TYPE_TOW_BUTTON, mDialogTitle, mDialogContent,
                        (SerializableFeedback) mFeedback, mDialogConfirmLeftBtnText, mDialogConfirmRightBtnText);
                ((CommonDialog) mDialog).setLeftButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processConfirmDialogClickOK();
                    }
                });
                ((CommonDialog) mDialog).setRightButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processConfirmDialogClickNO();
                    }
                });
                break;
            default:
                break;
        }
        return mDialog;
    }

    /**
     * Fields are set before showDialog because onCreateDialog reads them when it builds the
     * dialog. The dialog kept from an earlier call is removed first, so it is built again with
     * these texts.
     */
    public void startDialogBox(String dialogTitle, String dialogContent, int dialogType) {
        mDialogTitle = dialogTitle;
        mDialogContent = dialogContent;
        removeDialog(dialogType);
        showDialog(dialogType);
    }

    /**
     * Same order as the overload above, with the confirm button texts stored as well so
     * onCreateDialog can pass them to the two-button dialog.
     */
    protected void startDialogBox(String dialogTitle, String dialogContent, int dialogType, String leftBtnText, String rightBtnText) {
        mDialogTitle = dialogTitle;
        mDialogContent = dialogContent;
        mDialogConfirmLeftBtnText = leftBtnText;
        mDialogConfirmRightBtnText = rightBtnText;
        removeDialog(dialogType);
        showDialog(dialogType);
    }

    protected void processAlertDialogOneBtn() {
        // Do nothing, be implemented in the sub classes.
    }

    //"OK" button click
    protected void processConfirmDialogClickOK() {
        // Do nothing, be implemented in the sub classes.
    }

    //For confirm dialog, process when click the "Cancel" button.
    protected void processConfirmDialogClickNO() {
        // Do nothing, be implemented in the sub classes.
    }

    /**
     * The framework applies a pending transition only when called right after startActivity or
     * finish, which is why each override below calls it after super.
     */
    public void overridePendingTransition() {
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    };

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition();
    }

    /**
     * Looks up this screen's tracking name: an unmapped class gets null and skips the log, and the
     * AeAgent call runs only when StrUtils.isEmpty reports the name as non-empty.
     */
    private void AEPageTrackIngStart() {
    	String key = pages.get(this.getClass());
    	if(key != null){
    		Logger.error("AE START", key);
    	}
    	if (!StrUtils.isEmpty(key)) {
    	    AeAgent.trackPageBegin(this, key);
    	}
    }
    
    /**
     * Mirror of the start call, run from onPause so each begin made in onResume is matched by an
     * end with the same key.
     */
    private void AEPageTrackingEnd() {
    	String key = pages.get(this.getClass());
    	if(key != null){
    		Logger.error("AE END", key);
    	}
    	if (!StrUtils.isEmpty(key)) {
    	    AeAgent.trackPageEnd(this, key);
    	} 	
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AEPageTrackingEnd();
    }
    
    /**
     * The focused view supplies the window token; with nothing focused there is no token to use
     * and the call does nothing.
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }
    
    /**
     * Walks the view tree recursively from view, so one call on a root covers every descendant
     * present at that time; views added later need another call.
     */
    public void setupUI(View view) {
        // EditText views are skipped so tapping a field keeps the keyboard up; setOnTouchListener
        // replaces any listener a view already had.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Returning false leaves the touch unconsumed, so the view's own clicks and
                    // scrolling still work.
                    return false;
                }
            });
        }
        
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }
}
