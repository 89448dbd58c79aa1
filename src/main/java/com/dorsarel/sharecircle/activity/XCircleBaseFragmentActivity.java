/*
 * Each instance hands its mBaseHandler to UIHandler in onCreate and takes it back in onDestroy.
 * While it is registered, a HANDLER_FINISH_SCREEN message sent to that handler closes the
 * activity; any other message is ignored.
 */
package com.dorsarel.sharecircle.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.briralix.fleetadsdk.service.UIHandler;

/**
 * Base of the screens built of fragments (the main tabbed screen). Like XCircleBaseActivity it registers
 * each instance with UIHandler so it can be closed from elsewhere, but it has no swipe-back and applies no
 * transition of its own.
 */
public class XCircleBaseFragmentActivity extends FragmentActivity {

    @SuppressLint("HandlerLeak")
    protected Handler mBaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null == msg) {
                return;
            }
            switch (msg.what) {
                case UIHandler.HANDLER_FINISH_SCREEN:
                    XCircleBaseFragmentActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIHandler.getInstance().register(mBaseHandler, this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so UIHandler no longer holds this screen's handler
        // once the screen is destroyed.
        UIHandler.getInstance().unRegisterHandler(mBaseHandler);
        super.onDestroy();
    }
}
