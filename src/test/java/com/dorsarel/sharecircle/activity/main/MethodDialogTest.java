/*
 * Checks the dialog behind the publish tab. Logged out, it asks the user to log in, and its
 * confirm button starts LoginActivity. After sign-in, the same tab shows the method dialog, whose
 * transaction choice starts PublishActivity. The test builds that activity from the started intent
 * and checks the shared PublishData item, the screen title and the price field.
 */
package com.dorsarel.sharecircle.activity.main;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.login.LoginActivity;
import com.dorsarel.sharecircle.activity.publish.PublishActivity;
import com.dorsarel.sharecircle.activity.publish.PublishData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MethodDialogTest {

    /**
     * Returns the newest dialog once it is showing. A second tap therefore yields the method
     * dialog, not the earlier login dialog.
     */
    private static Dialog tapPublish(MainActivity main) {
        main.findViewById(R.id.main_tab_publish).performClick();
        AppTests.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Logged out, the publish tab asks to log in; signed in, "sell" opens the publish screen for selling. */
    @Test
    public void choosesSellOrAsksToLogIn() {
        // PublishData is a shared instance, so its item is cleared to keep an earlier test's data
        // out.
        PublishData.getInstantce().clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog login = tapPublish(main);
        assertEquals(main.getString(R.string.confirm_login_content),
                ((TextView) login.findViewById(R.id.confirm_content)).getText().toString());
        login.findViewById(R.id.confirm_submit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Sign-in happens after the activity started, so the second tap has to read the signed-in
        // state when it is tapped.
        AppTests.signIn("chooser");
        tapPublish(main).findViewById(R.id.method_pop_transaction).performClick();
        Intent publish = shadowOf(main).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        // The publish screen is built from the very intent the choice started, so its extras reach
        // it as they would on a device.
        PublishActivity p = Robolectric.buildActivity(PublishActivity.class, publish).setup().get();
        assertEquals(3, PublishData.getInstantce().item.exchangeMethodId);
        assertEquals("发布待交易物品", ((TextView) p.findViewById(R.id.actionbar_middle)).getText().toString());
        // 0 is View.VISIBLE: the price field shows when the item is put up for sale.
        assertEquals(0, p.findViewById(R.id.publish_price_container).getVisibility());
    }
}
