/*
 * Covers the profile editor: the inline name filter and save on back, the phone screen with its
 * privacy box, a refused number, and an album picture that is cropped and uploaded as the avatar.
 * Each test signs in its own user and drives the screens, relaying results with receiveResult
 * where one screen starts another. It then waits on the stub store and checks
 * XCircleApplication.mCurrentUser for the saved value.
 */
package com.dorsarel.sharecircle.activity.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ApiServer;
import stubs.ApiStore;

import static com.dorsarel.sharecircle.AppTests.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import org.robolectric.fakes.RoboMenuItem;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    /** The inline name drops emoji and keeps 24 characters, and is saved on back. */
    @Test
    public void nameIsFilteredCutAndSavedOnBack() {
        AppTests.signIn("e2-name");
        ActivityController<EditProfileActivity> c = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent()).setup();
        EditText name = c.get().findViewById(R.id.name_tv);
        // The input is 3 CJK characters, one emoji written as a surrogate pair, then 26 letters.
        // The filter drops the emoji, and the 24-character cap keeps the 3 characters plus a
        // through u, which is 21 letters.
        name.setText("新名字\uD83D\uDE00abcdefghijklmnopqrstuvwxyz");
        assertEquals("新名字abcdefghijklmnopqrstu", name.getText().toString());
        // Back, not a save button, sends the name; the wait then follows it to the server and to
        // the local user.
        c.get().onBackPressed();
        AppTests.waitFor(() -> "新名字abcdefghijklmnopqrstu".equals(user("e2-name").name));
        assertEquals("新名字abcdefghijklmnopqrstu", XCircleApplication.mCurrentUser.name);
    }

    /** The number and "not public" go to the server; EditProfileActivity shows the returned number. */
    @Test
    public void phoneAndPrivacyAreSaved() {
        AppTests.signIn("e3-phone");
        // The like-notification setting is set true first, so the phone's choice written under the
        // same key would show up as false.
        XCircleApplication.save(SettingActivity.SETTING_NOTIFY_LIKE, true);
        ActivityController<EditProfileActivity> c = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent()).setup();
        c.get().findViewById(R.id.tel_layout).performClick();
        Intent open = shadowOf(c.get()).getNextStartedActivity();
        EditTelProfileActivity tel = Robolectric.buildActivity(EditTelProfileActivity.class, open).setup().get();
        CheckBox hide = tel.findViewById(R.id.profile_mobile_public);
        // The box starts unchecked once the profile has loaded; checking it marks the number not
        // public.
        AppTests.waitFor(() -> !hide.isChecked());
        ((EditText) tel.findViewById(R.id.edit_name_editText)).setText("13812345678");
        hide.setChecked(true);
        tel.findViewById(R.id.actionbar_right).performClick();
        // mobilePublic turning false on the server shows that the privacy choice was saved.
        AppTests.waitFor(() -> !user("e3-phone").mobilePublic);
        assertEquals("13812345678", user("e3-phone").mobile);
        // the phone's choice is kept apart from the "item liked" notification setting
        assertTrue(XCircleApplication.getBoolean(SettingActivity.SETTING_NOTIFY_LIKE));
        shadowOf(c.get()).receiveResult(open, shadowOf(tel).getResultCode(), shadowOf(tel).getResultIntent());
        assertEquals("13812345678", ((TextView) c.get().findViewById(R.id.tel_tv)).getText().toString());
    }

    /** A number the pattern refuses (154...) gives the code's message and clears the field. */
    @Test
    public void refusedPhoneGivesMessage() {
        AppTests.signIn("e3-bad");
        EditTelProfileActivity tel = Robolectric.buildActivity(EditTelProfileActivity.class).setup().get();
        EditText number = tel.findViewById(R.id.edit_name_editText);
        // The number has 11 digits, but its 154 prefix is one the pattern refuses.
        number.setText("15412345678");
        tel.findViewById(R.id.actionbar_right).performClick();
        AppTests.waitFor(() -> "请输入有效手机号！".equals(ShadowToast.getTextOfLatestToast()));
        // The field is emptied and the screen stays open.
        assertEquals("", number.getText().toString());
        assertFalse(tel.isFinishing());
    }

    /** An album picture goes to the crop, the 300x300 crop is uploaded and set as the avatar. */
    @Test
    public void albumPictureCroppedUploadedAndSet() {
        AppTests.signIn("e1-avatar");
        ActivityController<EditProfileActivity> c = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent()).setup();
        // Menu item 2 picks from the album, as the ACTION_PICK check shows.
        c.get().onContextItemSelected(new RoboMenuItem(2));
        Intent pick = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // -1 is Activity.RESULT_OK, and the picked image is an item Uri in the external image
        // store.
        shadowOf(c.get()).receiveResult(pick, -1,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        Intent crop = shadowOf(c.get()).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop answers with a 300x300 bitmap in the data extra, which the editor uploads.
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(c.get()).receiveResult(crop, -1, new Intent().putExtra("data", cropped));
        AppTests.waitFor(() -> user("e1-avatar").avatar != null);
        ApiStore.User u = user("e1-avatar");
        assertTrue(u.avatar.contains("/images/"));
        assertEquals(u.avatar, XCircleApplication.mCurrentUser.avatar.avatar);
        // The lock is held while scanning images, which server threads write; an avatar image
        // owned by this user must exist.
        synchronized (ApiServer.shared().store()) {
            assertTrue(ApiServer.shared().store().images.values().stream().anyMatch(i -> i.avatar && i.userId == u.id));
        }
    }
}
