/*
 * Receives WeChat SDK responses through this activity's intents and turns them into share or login
 * results for a static listener. `onCreate` and `onNewIntent` pass each intent to handleIntent,
 * which calls back onResp. Static flags that setState also stores in default preferences choose
 * between share mode and login mode, and onCreate reloads them so they survive a recreated
 * process. In login mode a successful response starts a chain of steps. First the auth code is
 * exchanged for an access token. Then the token is sent to connectWithToken. Finally the returned
 * UserInfo is saved as an SnsAccount and passed to mSnsListener. The activity finishes after every
 * response, without waiting for these asynchronous steps.
 */
package com.talvirex.mobile.socialengine.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.talvirex.mobile.socialengine.common.MKEY;
import com.talvirex.mobile.socialengine.common.SnsError;
import com.talvirex.mobile.socialengine.connection.APIConnectionManager;
import com.talvirex.mobile.socialengine.controller.listeners.SnsListeners;
import com.talvirex.mobile.socialengine.model.SnsAccount;
import com.talvirex.mobile.socialengine.model.UserInfo;
import com.talvirex.mobile.socialengine.model.WechatAccessToken;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Kept in step with preferences by setState, and replaced by the stored values in onCreate.
     */
    public static boolean isBind = false;
    public static boolean isShare = false;
    /**
     * Shared by all instances and set from outside this class; it may be null, so direct calls
     * check it first.
     */
    public static SnsListeners.SnsSsoListener mSnsListener;

    private static final String KEY_WECHAT_ISBIND = "KEY_WECHAT_ISBIND";
    private static final String KEY_WECHAT_SHARE = "KEY_WECHAT_SHARE";

    /**
     * Call this before starting a WeChat share or auth request so onResp knows which mode applies.
     * commit writes synchronously, so the flags are stored before WeChat returns.
     */
    public static void setState(Context ctx, boolean isBind, boolean isShare) {
        WXEntryActivity.isBind = isBind;
        WXEntryActivity.isShare = isShare;

        SharedPreferences.Editor mEidtor = PreferenceManager
                .getDefaultSharedPreferences(ctx).edit();
        mEidtor.putBoolean(KEY_WECHAT_ISBIND, WXEntryActivity.isBind);
        mEidtor.putBoolean(KEY_WECHAT_SHARE, WXEntryActivity.isShare);
        mEidtor.commit();
    }

    // IWXAPI 是第三方app和微信通信的openapi接口
    protected IWXAPI api;
    /**
     * Filled in by the token exchange; saveUserInfo reads it only on the later stage, after it has
     * been set.
     */
    private WechatAccessToken mAccessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences pre = PreferenceManager
                .getDefaultSharedPreferences(this);
        isBind = pre.getBoolean(KEY_WECHAT_ISBIND, false);
        isShare = pre.getBoolean(KEY_WECHAT_SHARE, false);

        // The API is created and registered on each creation because the activity may start fresh
        // for each callback.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(MKEY.SNS_WEIXIN_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the latest delivery.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        // Error codes other than these three trigger no callback; the activity just finishes.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            // In share mode a success only reports "ok"; in login mode the auth code is taken from
            // the response.
            if (isShare) {
                if (mSnsListener != null) {
                    mSnsListener.onFinish("ok");
                }
            } else {
                // A successful response that is not an auth response gives no callback in login
                // mode.
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp newResp = (SendAuth.Resp) resp;
                    String code = newResp.code;
                    getAccessToken(code);
                }
            }
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            // Cancel maps to code 2008 and auth denied maps to 2009; both go to the listener
            // through SnsError.
            SnsError.onErrorCallback(mSnsListener,
                    2008, "Cancel Share");
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            SnsError.onErrorCallback(mSnsListener,
                    2009, "Share failed");
            break;
        }

        // The activity finishes before the token exchange completes. The callbacks below still
        // write this instance's mAccessToken and report to the static listener.
        finish();
    }

    // 获取AccressToken 和 OpenId
    private void getAccessToken(String code) {
        // Second-stage handler. An OK result is cast to UserInfo and saved; any other result is
        // sent to the listener as an error.
        final APIConnectionManager.ConnectionHandler handler = new APIConnectionManager.ConnectionHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(APIConnectionManager.ConnectionResult result, Object o) {
                if (result == APIConnectionManager.ConnectionResult.OK) {
                    final UserInfo userInfo = (UserInfo) o;
                    saveUserInfo(userInfo);
                } else {
                    // Connect unsuccessfully()
                    SnsError.onErrorCallback(mSnsListener, o);
                }
            }

        };
        // First stage: exchanges the auth code, using the app id and secret, for token JSON.
        APIConnectionManager.getWechatAccessToken(code,
                MKEY.SNS_WEIXIN_APP_ID, MKEY.SNS_WEIXIN_APP_SECRET,
                new APIConnectionManager.ConnectionHandler() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(APIConnectionManager.ConnectionResult result, Object o) {
                        // Only a JSONObject result is parsed. Any other result, including null,
                        // ends the login with an error callback.
                        if (o != null && o instanceof JSONObject) {
                            // Gson fills WechatAccessToken fields from the JSON text by field
                            // name.
                            Gson gson = new Gson();
                            final WechatAccessToken obj = gson.fromJson(
                                    o.toString(),
                                    new TypeToken<WechatAccessToken>() {
                                    }.getType());
                            mAccessToken = obj;

                            APIConnectionManager.connectWithToken(
                                    "wechatmobile",
                                    mAccessToken.openid,
                                    mAccessToken.access_token,
                                    String.valueOf(System.currentTimeMillis()
                                            + mAccessToken.expires_in * 1000),
                                    mAccessToken.refresh_token, false, handler);
                        } else {
                            SnsError.onErrorCallback(mSnsListener, o);
                        }
                    }
                });
    }

    private void saveUserInfo(UserInfo userInfo) {
        // Uses the raw expires_in value here, not the absolute time sent to connectWithToken.
        SnsAccount access = new SnsAccount(
                mAccessToken.access_token, mAccessToken.expires_in,
                mAccessToken.openid);
        access.setUserInfo(userInfo);
        // The account is stored under the "wechat_friend" key before the listener is told.
        access.saveAccount("wechat_friend");
        if (mSnsListener != null) {
            mSnsListener.onFinish(userInfo);
        }
    }

}
