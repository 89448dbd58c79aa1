/*
 * Tests for the settings screen against the stub API and social servers. Each test starts from a
 * reset server and a signed-in user whose server record is kept in `me`, then clicks the screen's
 * entries. The entries cover notification switches, logout, the version check, the four web pages,
 * invitations, feedback and the replayed intro. Server results arrive on other threads, so
 * assertions on them poll with `AppTests.waitFor` and read the store under its lock. `texts`
 * flattens a view tree into its visible strings so dialogs can be recognised by their wording.
 */
package com.dorsarel.sharecircle.activity.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.WelcomeActivity;
import com.dorsarel.sharecircle.activity.main.MainActivity;
import com.dorsarel.sharecircle.activity.publish.PublishData;
import com.dorsarel.sharecircle.model.Circle;
import com.dorsarel.sharecircle.model.Category;
import com.dorsarel.sharecircle.databse.DBCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvirex.mobile.socialengine.AugSnsSDK;
import com.talvirex.mobile.socialengine.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.ApiServer;
import stubs.ApiStore;
import stubs.SnsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, opened as the own profile's gear opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The stub server's store. It is shared with server threads and always read under its own
     * monitor.
     */
    private ApiStore store;
    /**
     * The signed-in user's record on the server, taken after `signIn` created it.
     */
    private ApiStore.User me;

    @Before
    public void setUp() {
        // Resets the server before signing in, so the user and session are new for every test.
        ApiServer.shared().reset();
        store = ApiServer.shared().store();
        AppTests.signIn("setting-user");
        me = store.user("setting-user");
    }

    /**
     * Opens settings with an explicit intent and runs create, start and resume.
     */
    private static ActivityController<SettingActivity> open() {
        return Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup();
    }

    /**
     * Depth-first walk that collects the text of every `TextView`, which includes buttons and edit
     * fields, in layout order.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /**
     * Returns null until the app has sent that preference, which lets callers poll for its
     * arrival.
     */
    private Boolean pref(String key) {
        synchronized (store) {
            return me.preferences.get(key);
        }
    }

    @Test
    public void notificationSwitchesSavedAndSentOnLeaving() {
        ActivityController<SettingActivity> c = open();
        CheckBox like = c.get().findViewById(R.id.notify_like);
        // A new user starts with the like notification box checked.
        assertTrue(like.isChecked());
        like.performClick();
        // Pausing is what sends and stores the switches, so nothing reaches the server before it.
        c.pause();
        AppTests.waitFor(() -> pref("is_notify_item_liked") != null);
        // a checked box turns its notification off: the code sends and stores NOT checked
        assertEquals(true, pref("is_notify_item_liked"));
        // The two untouched boxes are still checked, so they go out as false.
        assertEquals(false, pref("is_notify_private_message"));
        assertEquals(false, pref("is_notify_commented_item_commented"));
        // The same inverted value is kept locally under the like notification key.
        assertTrue(XCircleApplication.getBoolean(SettingActivity.SETTING_NOTIFY_LIKE));
        c.stop().destroy();
        SettingActivity again = open().get();
        // A fresh screen reads the stored value back, so the box it unchecked stays unchecked.
        assertFalse(((CheckBox) again.findViewById(R.id.notify_like)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.notify_focus)).isChecked());
    }

    @Test
    public void logoutEndsSessionAndTokenAndClearsTheApp() {
        // The cookie is read before logout so the test can check that the server dropped that
        // exact session.
        String cookie = XCircleApplication.getCookie();
        synchronized (store) {
            // A device token is planted so logout can be seen removing it.
            me.deviceTokens.put("push-token", "phone");
        }
        // A saved draft and a non-empty circle list are set up so the test can prove logout clears
        // them.
        XCircleApplication.saveObjectToFile(PublishData.getInstantce());
        XCircleApplication.mCircles = new ArrayList<>(List.of(new Circle()));
        // The main screen is built while signed in, so the test can watch its not-logged-in view
        // switch from hidden to shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTests.frame();
        View notLogin = main.findViewById(R.id.view_not_login);
        assertEquals(View.GONE, notLogin.getVisibility());

        SettingActivity setting = open().get();
        setting.findViewById(R.id.setting_logout).performClick();
        // Both the token removal and the session end happen on the server, so the test waits for
        // them together under the lock.
        AppTests.waitFor(() -> {
            synchronized (store) {
                return me.deviceTokens.isEmpty() && !store.sessions.containsKey(cookie);
            }
        });
        // The local cookie is cleared after the server calls, so it is polled separately.
        AppTests.waitFor(() -> "".equals(XCircleApplication.getCookie()));
        assertTrue(XCircleApplication.mCurrentUser.userId <= 0);
        assertNull(XCircleApplication.getPublishDataFromFile());
        assertTrue(XCircleApplication.mCircles.isEmpty());
        // The result code `RESULT_OK` tells the caller that the user signed out.
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertTrue(setting.isFinishing());
        assertEquals(View.VISIBLE, notLogin.getVisibility());
    }

    @Test
    public void versionCheckOffersNewerAndSaysSame() {
        SettingActivity setting = open().get();
        setting.findViewById(R.id.setting_version_check).performClick();
        // With no newer version set on the server, the check reports that the app is current.
        AppTests.waitFor(() -> "当前已是最新版".equals(ShadowToast.getTextOfLatestToast()));

        // From here on the server offers version "2.0" with the note shown in the dialog.
        ApiServer.shared().setLatestVersion("2.0", "更快");
        setting.findViewById(R.id.setting_version_check).performClick();
        AppTests.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        // The dialog's strings are joined into one string, so the note only needs to appear inside
        // one of them.
        assertTrue(texts(update.getWindow().getDecorView()).toString().contains("更快"));
        update.findViewById(R.id.confirm_submit).performClick();
        // Confirming starts a view intent for the asserted address.
        assertEquals("http://app.example/", shadowOf(setting).getNextStartedActivity().getDataString());
    }

    @Test
    public void theFourPagesOpen() throws Exception {
        SettingActivity setting = open().get();
        // The three arrays are parallel: entry `i`, its asset page and its title belong together.
        int[] ids = {R.id.setting_user_agreement, R.id.setting_privacy_policy, R.id.setting_help, R.id.setting_about};
        String[] pages = {"usageAgreement.html", "privacypolicy.html", "help.html", "about.html"};
        String[] titles = {"使用条款", "隐私策略", "帮助", "关于"};
        for (int i = 0; i < ids.length; i++) {
            setting.findViewById(ids[i]).performClick();
            Intent next = shadowOf(setting).getNextStartedActivity();
            // The page is built from the intent the entry sent, so the extras the entry put on it
            // are the ones used.
            CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, next).setup().get();
            WebView web = page.findViewById(R.id.webview);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
            // Opening the asset throws if the page is missing from the app's assets, so the URL
            // check cannot pass for a page that does not exist.
            page.getAssets().open(pages[i]).close();
            assertTrue(texts(page.findViewById(R.id.actionbar)).contains(titles[i]));
        }
    }

    private static void pick(String platform) {
        // Fails unless the latest dialog is the invite dialog, recognised by its title text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("邀请好友"));
        ListView list = dialog.findViewById(R.id.dialog_share_listview);
        // The position comes from this fixed order of platforms, which has to match the order of
        // the dialog's list. `platform` must be one of these five names.
        int i = List.of("weibo", "wechat_friend", "wechat_friend_circle", "qq", "douban").indexOf(platform);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void inviteThroughAPlatform() {
        SettingActivity setting = open().get();
        setting.findViewById(R.id.setting_invite).performClick();
        pick("weibo");
        // Posting is asynchronous, so the test waits for the newest post whose content ends with
        // the invite address for this user's id.
        AppTests.waitFor(() -> !SnsServer.shared().posts.isEmpty()
                && SnsServer.shared().posts.get(SnsServer.shared().posts.size() - 1).get("content")
                .endsWith("http://app.example/invite/user/" + me.id));
        assertEquals("weibo", SnsServer.shared().posts.get(SnsServer.shared().posts.size() - 1).get("platform"));
        // Sharing through the platform leaves the SDK authorised for it.
        assertTrue(AugSnsSDK.isAuthorised("weibo"));
    }

    /** From the app: the invite through WeChat reaches WeChat and its answer comes back through WXEntryActivity. */
    @Test
    public void inviteThroughWechatAndItsAnswer() {
        SettingActivity setting = open().get();
        setting.findViewById(R.id.setting_invite).performClick();
        pick("wechat_friend");
        // Before WeChat is installed, picking it only shows a toast.
        AppTests.waitFor(() -> "您没有安装微信".equals(ShadowToast.getTextOfLatestToast()));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registers a package with WeChat's name so the app treats WeChat as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        setting.findViewById(R.id.setting_invite).performClick();
        pick("wechat_friend");
        // The request is started from the application context, so it is read from the
        // application's shadow.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getPackage());
        assertEquals("http://app.example/invite/user/" + me.id, request.getStringExtra("wx_msg_webpage_url"));
        // `WXSceneSession` is the friend scene, as opposed to the friend circle.
        assertEquals(SendMessageToWX.Req.WXSceneSession, request.getIntExtra("wx_msg_scene", -1));
        assertNotNull(request.getByteArrayExtra("wx_msg_thumb"));

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle extras = new Bundle();
        // WeChat's answer is serialised into the extras that `WXEntryActivity` reads.
        resp.toBundle(extras);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)).create().get();
        assertTrue(entry.isFinishing());
        // An OK answer is confirmed by the line the entry activity logs under this tag.
        assertTrue(ShadowLog.getLogsForTag("********************").stream()
                .anyMatch(l -> l.msg.equals("onFinish======================ok")));
    }

    @Test
    public void feedbackReachesTheServerAndEmptyIsRefused() {
        SettingActivity setting = open().get();
        setting.findViewById(R.id.setting_feedback).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.report_submit).performClick();
        // Submitting with no text is refused with a toast, and the dialog stays open.
        AppTests.waitFor(() -> "请填写反馈内容".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.report_content)).setText(" 希望能按价格排序 ");
        dialog.findViewById(R.id.report_submit).performClick();
        // A valid submit closes the dialog at once, before the server replies.
        assertFalse(dialog.isShowing());
        AppTests.waitFor(() -> "感谢您的反馈！".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (store) {
            // The newest record is taken as the feedback just sent.
            ApiStore.Record rec = store.records.get(store.records.size() - 1);
            assertEquals("feedback", rec.kind);
            assertEquals(me.id, rec.userId);
            assertEquals("希望能按价格排序", rec.fields.get("content"));
        }
    }

    @Test
    public void longPressOnHelpReplaysTheIntroWhoseButtonOnlyCloses() {
        // as the first run left it: the categories kept on the device, three of them followed
        List<Category> all = new Gson().fromJson(store.categories, new TypeToken<List<Category>>() { }.getType());
        DBCache.getInstance().syncObjects(all);
        // Indices 4 to 6, three categories, are followed before the intro is replayed.
        List<Category> chosen = all.subList(4, 7);
        XCircleApplication.savePrivateCategory(chosen);
        SettingActivity setting = open().get();
        View help = setting.findViewById(R.id.setting_help);
        long t = SystemClock.uptimeMillis();
        // Only `ACTION_DOWN` is sent and no `ACTION_UP`, so the press is still held when the
        // long-press timeout passes.
        help.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // 1100 ms of looper time runs past the long-press timeout, which fires the long-click
        // handler.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        ((ViewPager) welcome.findViewById(R.id.welcome_view_pager)).setCurrentItem(2);
        AppTests.waitFor(() -> welcome.findViewById(R.id.welcome_category_List) != null
                && ((FlowLayout) welcome.findViewById(R.id.welcome_category_List)).getChildCount() >= 3);
        FlowLayout list = welcome.findViewById(R.id.welcome_category_List);
        // Each entry's first child is what takes the click.
        for (int i = 0; i < 3; i++) ((ViewGroup) list.getChildAt(i)).getChildAt(0).performClick();
        welcome.findViewById(R.id.welcome_btn).performClick();
        assertTrue(welcome.isFinishing());
        // In a replay the button only finishes the screen and starts nothing.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // The saved follows still begin with the category followed before the replay.
        assertEquals(chosen.get(0).categoryId, XCircleApplication.getPrivateCategory().get(0).categoryId);
    }
}
