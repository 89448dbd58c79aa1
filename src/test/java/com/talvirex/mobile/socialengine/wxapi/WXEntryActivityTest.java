/*
 * Tests the WeChat round trip without WeChat. setUp installs a com.tencent.mm package so the SDK
 * sends its requests there. answer then takes that request, turns a hand-built response into
 * extras and starts WXEntryActivity with them, as WeChat would. The tests cover a sign-in, a
 * sign-in the server refuses, and share results for success, cancel and denial.
 */
package com.talvirex.mobile.socialengine.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.talvirex.mobile.socialengine.AugSnsSDK;
import com.talvirex.mobile.socialengine.Recorder;
import com.talvirex.mobile.socialengine.model.SnsInfo;
import com.talvirex.mobile.socialengine.model.UserInfo;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SnsServer;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private Activity activity;

    @Before
    public void setUp() {
        SnsServer.shared();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Without this installed package, AugSnsSDK reports that WeChat is not installed, as
        // AugSnsSDKTest shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Plays WeChat: takes the request AugSnsSDK sent to com.tencent.mm and answers it to WXEntryActivity. */
    private Bundle answer(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        // The next started activity must be the SDK's request to WeChat. A call that started no
        // activity would fail here.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getPackage());
        Bundle extras = new Bundle();
        // toBundle writes the response in the form WXEntryActivity reads from its launch extras,
        // so creating the activity is enough to deliver it.
        resp.toBundle(extras);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class).putExtras(extras)).create();
        // The request's extras are returned so that tests can check what was sent to WeChat.
        return request.getExtras();
    }

    @Test
    public void authResponseConnectsAndSavesTheAccount() throws Exception {
        Recorder recorder = new Recorder();
        AugSnsSDK.doSnsOauthVerify(activity, "wechat_friend", true, recorder);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code";
        assertEquals("snsapi_userinfo", answer(resp).getString("wx_auth_scope"));
        UserInfo user = (UserInfo) recorder.await().finished;
        assertEquals("wechatmobile", user.provider);
        assertEquals(user.token, AugSnsSDK.getTalviRexScToken());
        assertTrue(AugSnsSDK.isAuthorised("wechat_friend"));
        assertEquals(user.uid, SnsServer.shared().userOf(user.token).get("uid"));
    }

    /** WeChat answers the sign-in with a code the sign-in server refuses: the listener gets the server's error. */
    @Test
    public void refusedCodeEndsTheSignInWithAnError() throws Exception {
        Recorder recorder = new Recorder();
        AugSnsSDK.doSnsOauthVerify(activity, "wechat_friend", true, recorder);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The SnsServer stub answers this empty code with an invalid code error.
        resp.code = "";
        answer(resp);
        assertEquals("invalid code", recorder.await().error);
        // No progress call appears because the sign-in fails before any progress is reported.
        assertEquals(Arrays.asList("start", "error"), recorder.calls);
        assertFalse(AugSnsSDK.isAuthorised("wechat_friend"));
    }

    @Test
    public void shareResponsesReachTheListener() {
        SnsInfo info = new SnsInfo();
        info.mTitle = "旧书";
        info.mLink = "http://goods-app.example/m/item/7";
        // The test checks that a 300x200 bitmap leads to a non-null thumbnail byte array in the
        // request.
        info.mBitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED};
        Object[] expected = {"ok", "Cancel Share", "Share failed"};
        for (int i = 0; i < codes.length; i++) {
            Recorder recorder = new Recorder();
            AugSnsSDK.shareToSns(activity, "wechat_friend_circle", info, recorder);
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = codes[i];
            Bundle request = answer(resp);
            assertEquals(info.mLink, request.getString("wx_msg_webpage_url"));
            assertNotNull(request.getByteArray("wx_msg_thumb"));
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, request.getInt("wx_msg_scene"));
            // Only ERR_OK reaches onFinish with "ok". The other two codes reach onError with their
            // own messages.
            assertEquals(expected[i], i == 0 ? recorder.finished : recorder.error);
        }
    }
}
