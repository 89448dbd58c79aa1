/*
 * Signs in with and shares to social platforms. Non-WeChat keys go through authorise, which chains
 * two server calls (grant, then connect) and saves the resulting SnsAccount. They also go through
 * post, which shares to a list of platforms one at a time. WeChat keys instead send a request to
 * the WeChat app, after parking the listener and state in WXEntryActivity statics where the app's
 * answer arrives. Accounts and the user token live in SnsAccount's preferences, reached through
 * getContext, so they persist across restarts.
 */
package com.talvirex.mobile.socialengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.talvirex.mobile.socialengine.common.MKEY;
import com.talvirex.mobile.socialengine.common.SnsError;
import com.talvirex.mobile.socialengine.connection.APIConnectionManager;
import com.talvirex.mobile.socialengine.connection.APIConnectionManager.ConnectionHandler;
import com.talvirex.mobile.socialengine.connection.APIConnectionManager.ConnectionResult;
import com.talvirex.mobile.socialengine.controller.listeners.SnsListeners.SnsSsoListener;
import com.talvirex.mobile.socialengine.model.SnsAccount;
import com.talvirex.mobile.socialengine.model.SnsInfo;
import com.talvirex.mobile.socialengine.model.UserInfo;
import com.talvirex.mobile.socialengine.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sign-in and share with the SNS platforms. Platform keys: "weibo", "qzone", "qq", "renren",
 * "tqq", "douban" go through the TalviRex social server; "wechat_friend" (a chat) and
 * "wechat_friend_circle" go through the WeChat app, whose answers come to WXEntryActivity.
 * A sign-in connects the platform account to a TalviRex user, whose token getTalviRexScToken
 * returns.
 */
public class AugSnsSDK {

    /**
     * Longest side, in pixels, of the thumbnail sent to WeChat; smaller bitmaps are not enlarged.
     */
    private static final int WECHAT_THUMB_SIZE = 150;

    /** The application, for the calls that are given no Context. */
    public static Context getContext() {
        // Reads the current application by reflection on ActivityThread, so no init call is
        // needed. Any reflection failure surfaces as IllegalStateException, and SnsAccount storage
        // and MKEY loading both depend on this call.
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No application", e);
        }
    }

    /**
     * Authorises the platform and connects its account: to the signed-in TalviRex user when not
     * for a login, to the account's own user for a login. The listener's onFinish gets the
     * UserInfo.
     */
    public static void doSnsOauthVerify(Activity activity, final String platform,
            final boolean isLogin, final SnsSsoListener listener) {
        // With WeChat missing, the error is reported without onStart. Otherwise the listener and
        // state are stored in WXEntryActivity before sendReq, because WeChat answers there, not
        // here.
        if (isWechat(platform)) {
            IWXAPI api = createWechatApi(activity);
            if (!api.isWXAppInstalled()) {
                SnsError.onErrorCallback(listener, SnsError.ERROR_WECHAT_NOT_INSTALLED,
                        "Wechat not installed");
                return;
            }
            listener.onStart();
            WXEntryActivity.mSnsListener = listener;
            // The second argument is !isLogin, the same bind flag authorise gets below;
            // shareToWechat passes false and true instead.
            WXEntryActivity.setState(activity, !isLogin, false);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // WeChat returns state in its response, so the platform key comes back with the code.
            req.state = platform;
            req.transaction = String.valueOf(System.currentTimeMillis());
            api.sendReq(req);
            return;
        }
        listener.onStart();
        // bind is the reverse of isLogin: a non-login connects the account to the user of the
        // stored token.
        authorise(activity, platform, !isLogin, listener, null);
    }

    /** The TalviRex token of the signed-in user, or null. */
    public static String getTalviRexScToken() {
        return SnsAccount.getScToken();
    }

    /**
     * True only for a saved account whose lifetime, counted from its authorisedAt, has not run
     * out.
     */
    public static boolean isAuthorised(String platform) {
        SnsAccount account = SnsAccount.getAccount(platform);
        return account != null && !account.isExpired();
    }

    /**
     * Purely local: removes the saved account and reports the platform key through onFinish.
     * Nothing is sent to the server, and the stored user token stays.
     */
    public static void disconnectWithSns(String platform, SnsSsoListener listener) {
        listener.onStart();
        SnsAccount.removeAccount(platform);
        listener.onFinish(platform);
    }

    /** Forgets every authorised account and the TalviRex token. */
    public static void logoutSnsAccount() {
        SnsAccount.removeAll();
    }

    /**
     * Shares to one platform: through WeChat for the WeChat keys, else posts with the platform's
     * account, authorising it first if needed.
     */
    public static void shareToSns(Activity activity, final String platform, final SnsInfo info,
            final SnsSsoListener listener) {
        if (isWechat(platform)) {
            shareToWechat(activity, platform, info, listener);
            return;
        }
        listener.onStart();
        // An expired account counts as not authorised and goes through authorise again. bind is
        // true whenever a user token is already stored, so the new grant joins that user and the
        // info is posted after connecting.
        if (isAuthorised(platform)) {
            post(Collections.singletonList(platform), 0, info, listener);
        } else {
            authorise(activity, platform, getTalviRexScToken() != null, listener, info);
        }
    }

    /**
     * Posts to each authorised platform without asking; the listener hears once, after the last.
     * WeChat keys are handed to shareToSns.
     */
    public static void shareToSnsDirectly(Activity activity, List<String> platforms, SnsInfo info,
            SnsSsoListener listener) {
        // Non-WeChat keys are collected and posted in list order. Each WeChat key runs its own
        // onStart and WeChat round trip, so a mixed list can call onStart more than once. Accounts
        // are not checked for expiry here; post only needs them to exist.
        List<String> posted = new ArrayList<String>();
        for (String platform : platforms) {
            if (isWechat(platform)) {
                shareToWechat(activity, platform, info, listener);
            } else {
                posted.add(platform);
            }
        }
        // An empty or WeChat-only list never reaches post, so the listener gets no onFinish("ok").
        if (!posted.isEmpty()) {
            listener.onStart();
            post(posted, 0, info, listener);
        }
    }

    private static boolean isWechat(String platform) {
        // Exact, case-sensitive match on the two WeChat keys.
        return "wechat_friend".equals(platform) || "wechat_friend_circle".equals(platform);
    }

    private static IWXAPI createWechatApi(Context context) {
        // A new API object is created and registered on every call, using the app id read by MKEY.
        IWXAPI api = WXAPIFactory.createWXAPI(context, MKEY.SNS_WEIXIN_APP_ID);
        api.registerApp(MKEY.SNS_WEIXIN_APP_ID);
        return api;
    }

    private static void shareToWechat(Activity activity, String platform, SnsInfo info,
            SnsSsoListener listener) {
        IWXAPI api = createWechatApi(activity);
        if (!api.isWXAppInstalled()) {
            SnsError.onErrorCallback(listener, SnsError.ERROR_WECHAT_NOT_INSTALLED,
                    "Wechat not installed");
            return;
        }
        listener.onStart();
        WXEntryActivity.mSnsListener = listener;
        WXEntryActivity.setState(activity, false, true);
        // The share is a web page card: link as its URL, title and content as its text.
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(info.mLink));
        message.title = info.mTitle;
        message.description = info.mContent;
        if (info.mBitmap != null) {
            int width = info.mBitmap.getWidth();
            int height = info.mBitmap.getHeight();
            // Scales down so the longer side is at most 150 px, never up. For example, 600x300
            // gives scale 0.25 and a 150x75 thumbnail, while 100x80 stays as is. Math.max(1, ...)
            // keeps a very thin image from rounding a side to 0.
            float scale = Math.min(1f, (float) WECHAT_THUMB_SIZE / Math.max(width, height));
            message.setThumbImage(Bitmap.createScaledBitmap(info.mBitmap,
                    Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)), true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // wechat_friend_circle posts to the timeline; wechat_friend goes to a chat session.
        req.scene = "wechat_friend_circle".equals(platform) ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Gets the platform's grant and connects the account; then saves it and either shares the
     * info (if given) or reports the UserInfo.
     */
    private static void authorise(Context context, final String platform, final boolean bind,
            final SnsSsoListener listener, final SnsInfo info) {
        // The outer handler's onStart stays empty because every caller has already called
        // listener.onStart.
        APIConnectionManager.authorize(platform, context.getPackageName(), new ConnectionHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(ConnectionResult result, Object o) {
                // A failure of either call reaches the listener as an error and ends the chain,
                // with nothing saved.
                if (result != ConnectionResult.OK) {
                    SnsError.onErrorCallback(listener, o);
                    return;
                }
                // Reported between the grant and the connect call.
                listener.onProgress();
                final JSONObject grant = (JSONObject) o;
                // expires_in is in seconds, and a missing value reads as 0. expires_at is an
                // absolute epoch-millisecond time: 7200 s at now = 1,000,000 ms gives 8,200,000.
                final long expiresIn = grant.optLong("expires_in");
                APIConnectionManager.connectWithToken(platform, grant.optString("openid"),
                        grant.optString("access_token"),
                        String.valueOf(System.currentTimeMillis() + expiresIn * 1000),
                        grant.optString("refresh_token"), bind, new ConnectionHandler() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onFinish(ConnectionResult result, Object o) {
                                if (result != ConnectionResult.OK) {
                                    SnsError.onErrorCallback(listener, o);
                                    return;
                                }
                                // The saved account keeps the grant's token and relative lifetime;
                                // its construction time becomes the start of that lifetime.
                                SnsAccount account = new SnsAccount(
                                        grant.optString("access_token"), expiresIn,
                                        grant.optString("openid"));
                                account.setUserInfo((UserInfo) o);
                                // Saving also stores the connected user's token as the current
                                // one, so later binds and getTalviRexScToken see it.
                                account.saveAccount(platform);
                                if (info == null) {
                                    // A sign-in reports the UserInfo; a share begun by shareToSns
                                    // goes on to post once connected.
                                    listener.onFinish(o);
                                } else {
                                    post(Collections.singletonList(platform), 0, info, listener);
                                }
                            }
                        });
            }
        });
    }

    /** Posts to platforms[index] and on; onFinish("ok") after the last, onError on a failure. */
    private static void post(final List<String> platforms, final int index, final SnsInfo info,
            final SnsSsoListener listener) {
        // Each success calls post for the next index from the main thread, so shares run strictly
        // one after another, and the first failure stops the rest. Example: for [a, b] with a
        // succeeding and b failing, a is posted, then b's error is reported, and onFinish never
        // comes.
        if (index == platforms.size()) {
            listener.onFinish("ok");
            return;
        }
        SnsAccount account = SnsAccount.getAccount(platforms.get(index));
        // Only presence is checked; an expired saved token is still used.
        if (account == null) {
            SnsError.onErrorCallback(listener, SnsError.ERROR_NOT_AUTHORISED,
                    platforms.get(index) + " not authorised");
            return;
        }
        APIConnectionManager.share(platforms.get(index), account, info, new ConnectionHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(ConnectionResult result, Object o) {
                if (result == ConnectionResult.OK) {
                    post(platforms, index + 1, info, listener);
                } else {
                    SnsError.onErrorCallback(listener, o);
                }
            }
        });
    }
}
