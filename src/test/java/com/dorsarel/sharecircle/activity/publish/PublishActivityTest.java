package com.dorsarel.sharecircle.activity.publish;

import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.TextView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.account.MyAddressActivity;
import com.dorsarel.sharecircle.model.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import android.net.Uri;
import android.os.Looper;

import stubs.ApiServer;
import stubs.ApiStore;

import static com.dorsarel.sharecircle.activity.publish.PublishTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

    @Before
    public void setUp() {
        reset();
    }

    /** C2: a sell item with a camera photo, title, category/brand, quality, address and price is created. */
    @Test
    public void publishesASellItem() throws Exception {
        Profile me = AppTests.signIn("publisher");
        int home = addAddress(me.userId, "人民路1号", true);
        loadReferenceLists();
        // as MethodDialog leaves the draft for "发布待交易物品"
        PublishData.getInstantce().item.exchangeMethodId = 3;
        PublishData.getInstantce().item.exchangeMethodName = "发布待交易物品";
        ActivityController<PublishActivity> pc = org.robolectric.Robolectric.buildActivity(PublishActivity.class,
                new Intent(XCircleApplication.getContext(), PublishActivity.class)).setup();
        PublishActivity p = pc.get();
        TextView address = p.findViewById(R.id.publish_address);
        AppTests.waitFor(() -> "人民路1号".contentEquals(address.getText()));

        // a photo from the camera
        p.onContextItemSelected(new RoboMenuItem(1));
        Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(out.getPath()));
        shadowOf(p).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppTests.waitFor(() -> PublishData.getInstantce().mImageVoList.size() == 1);

        pc.pause();
        click(p, R.id.publish_title_container);
        DescActivity desc = next(p, DescActivity.class).get();
        type(desc, R.id.desc_title, "九成新自行车");
        type(desc, R.id.desc_content, "骑了一年");
        click(desc, R.id.actionbar_right);
        assertTrue(desc.isFinishing());

        click(p, R.id.publish_categoty_container);
        CategoryActivity category = next(p, CategoryActivity.class).get();
        clickRow(category, 0);
        BrandActivity brand = next(category, BrandActivity.class).get();
        clickRow(brand, 1);
        assertTrue(brand.isFinishing());

        click(p, R.id.publish_quality_container);
        QualityActivity quality = next(p, QualityActivity.class).get();
        clickRow(quality, 0);

        click(p, R.id.publish_address_container);
        MyAddressActivity addresses = next(p, MyAddressActivity.class).get();
        clickRow(addresses, 0);
        pc.resume();

        assertEquals("数码(华为)", ((TextView) p.findViewById(R.id.publish_categoty)).getText().toString());
        type(p, R.id.publish_price, "120");
        click(p, R.id.publish_confirm);
        AppTests.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        ApiStore store = ApiServer.shared().store();
        synchronized (store) {
            assertEquals(1, store.items.size());
            ApiStore.Item it = store.items.values().iterator().next();
            assertEquals("九成新自行车", it.title);
            assertEquals("骑了一年", it.description);
            assertEquals(120f, it.price, 0);
            assertEquals(1, it.categoryId);
            assertEquals(2, it.brandId);
            assertEquals(3, it.exchangeMethodId);
            assertEquals(home, it.addressId);
            assertTrue(it.qualityId > 0);
            assertEquals(1, it.pics.size());
        }
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("再发一个", ((TextView) done.findViewById(R.id.left_button)).getText().toString());
        assertEquals("查看物品", ((TextView) done.findViewById(R.id.right_button)).getText().toString());
    }
}
