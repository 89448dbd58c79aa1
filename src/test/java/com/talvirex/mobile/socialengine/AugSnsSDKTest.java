/*
 * Drives AugSnsSDK against the SnsServer stub. The first test signs in with three platforms in
 * turn, binds two share platforms to the last signed-in user, disconnects one and logs out. The
 * second test shares to an already authorised platform and to one that shareToSns must authorise
 * first, checks the posted fields, and expects wechat sharing to fail without the app.
 */
package com.talvirex.mobile.socialengine;

import static org.junit.Assert.*;

import android.app.Activity;

import com.talvirex.mobile.socialengine.model.SnsInfo;
import com.talvirex.mobile.socialengine.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.SnsServer;

@RunWith(RobolectricTestRunner.class)
public class AugSnsSDKTest {
    private SnsServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = SnsServer.shared();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Recorder verify(String platform, boolean isLogin) throws InterruptedException {
        Recorder recorder = new Recorder();
        AugSnsSDK.doSnsOauthVerify(activity, platform, isLogin, recorder);
        // await returns after a finish or an error, or after about 10 s with neither.
        return recorder.await();
    }

    @Test
    public void signInWithEachPlatformThenBindAndLogOut() throws Exception {
        // Each sign-in replaces the current token, so after the loop the signed-in user is the
        // renren one.
        for (String platform : Arrays.asList("weibo", "qzone", "renren")) {
            Recorder recorder = verify(platform, true);
            assertEquals(Arrays.asList("start", "progress", "finish"), recorder.calls);
            String token = AugSnsSDK.getTalviRexScToken();
            assertEquals(((UserInfo) recorder.finished).token, token);
            assertEquals(platform, server.userOf(token).get("provider"));
            assertTrue(AugSnsSDK.isAuthorised(platform));
        }
        // authorising share platforms binds them to the signed-in (renren) user
        String token = AugSnsSDK.getTalviRexScToken();
        // With isLogin false, authorising must return the current user's token instead of signing
        // in a new user.
        for (String platform : Arrays.asList("tqq", "douban")) {
            assertEquals(token, ((UserInfo) verify(platform, false).finished).token);
        }
        assertEquals(token, AugSnsSDK.getTalviRexScToken());

        Recorder disconnected = new Recorder();
        AugSnsSDK.disconnectWithSns("douban", disconnected);
        // Index 1 relies on finish being the second listener call.
        assertEquals("finish", disconnected.calls.get(1));
        assertFalse(AugSnsSDK.isAuthorised("douban"));
        assertTrue(AugSnsSDK.isAuthorised("tqq"));

        AugSnsSDK.logoutSnsAccount();
        // Logging out also clears the authorisation of platforms that were bound to the user.
        assertFalse(AugSnsSDK.isAuthorised("tqq"));
        assertNull(AugSnsSDK.getTalviRexScToken());
    }

    @Test
    public void shareSendsTheInfoAndWechatNeedsTheApp() throws Exception {
        SnsInfo info = new SnsInfo();
        info.mTitle = "旧书";
        info.mLink = "http://goods-app.example/m/item/7";
        info.mContent = "九成新";
        info.mImage = "http://static.example/7.jpg";
        // The shared server keeps posts from earlier tests, so only the posts after this count are
        // checked.
        int before = server.posts.size();

        verify("weibo", false);
        Recorder direct = new Recorder();
        AugSnsSDK.shareToSnsDirectly(activity, Arrays.asList("weibo"), info, direct);
        assertEquals("ok", direct.await().finished);

        // douban is not authorised yet: shareToSns authorises it, then posts
        Recorder single = new Recorder();
        AugSnsSDK.shareToSns(activity, "douban", info, single);
        assertEquals("ok", single.await().finished);
        assertTrue(AugSnsSDK.isAuthorised("douban"));

        List<Map<String, String>> posts = server.posts.subList(before, server.posts.size());
        assertEquals(2, posts.size());
        assertEquals("weibo", posts.get(0).get("platform"));
        assertEquals("douban", posts.get(1).get("platform"));
        for (Map<String, String> post : posts) {
            assertEquals(info.mTitle, post.get("title"));
            assertEquals(info.mLink, post.get("link"));
            assertEquals(info.mContent, post.get("content"));
            assertEquals(info.mImage, post.get("image"));
        }

        Recorder wechat = new Recorder();
        AugSnsSDK.shareToSns(activity, "wechat_friend", info, wechat);
        // This test installs no com.tencent.mm package, so wechat sharing ends in an error and
        // never posts.
        assertEquals("Wechat not installed", wechat.error);
    }
}
