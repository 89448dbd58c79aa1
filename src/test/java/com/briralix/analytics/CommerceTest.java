/*
 * Drives the agent through a charge flow, item and virtual-currency calls, missions and campaign
 * calls against a local collector, then checks the fields of each entry type that arrives. Entries
 * are picked out by type with of, so the test does not rely on the order in which they reach the
 * collector.
 */
package com.briralix.analytics;

import static com.briralix.analytics.AnalyticsTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CollectorServer;

@RunWith(RobolectricTestRunner.class)
public class CommerceTest {
    @Test
    public void commerceMissionAndCampaignEntries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CollectorServer collector = start(app);
        AeAgent.setUserId(app, "buyer");
        AeAgent.onChargeRequest(app, "o1", "gems", 650, 1, 60, 1);   // codes: USD, ALIPAY
        AeAgent.onChargeSuccess(app, "o1");
        // This single call yields both a charge_request and a charge_success entry, which is why
        // two charge_success entries are expected below.
        AeAgent.onPurchaseDirect(app, "o2", "pack", 100, CurrencyType.EUR, 10, PaymentType.CREDIT);
        AeAgent.onPurchase(app, "sword", 2, 120, "o1");
        AeAgent.onVCReward(app, 5, "daily");
        AeAgent.onItemUse(app, "potion", 3);
        AeAgent.onMissionBegin(app, "m1");
        AeAgent.onMissionSuccess(app, "m1");
        AeAgent.onMissionFailed(app, "m2", "timeout");
        AeAgent.cpView(app, "c1");
        AeAgent.cpEngage(app, "c1");
        AeAgent.cpConvert(app, "c1", 2.5);

        // Twelve calls give 13 entries, because onPurchaseDirect accounts for two and setUserId
        // adds none.
        List<JsonObject> logs = sent(app, collector, 13);
        List<JsonObject> requests = of(logs, "charge_request");
        // Both orders produce a charge_request, so each is found by its order_id rather than by
        // its position.
        JsonObject usd = requests.stream().filter(r -> r.get("order_id").getAsString().equals("o1")).findFirst().get();
        assertEquals("USD", usd.get("currency_type").getAsString());
        assertEquals("ALIPAY", usd.get("payment_type").getAsString());
        // The 650 passed in is expected as the string "6.50", that is, divided by 100 and shown
        // with two decimals.
        assertEquals("6.50", usd.get("currency_amount").getAsString());
        // The user id set before the charge is stamped on the entry.
        assertEquals("buyer", usd.get("user_id").getAsString());
        JsonObject eur = requests.stream().filter(r -> r.get("order_id").getAsString().equals("o2")).findFirst().get();
        assertEquals("EUR", eur.get("currency_type").getAsString());
        assertEquals("CREDIT", eur.get("payment_type").getAsString());
        assertEquals(2, of(logs, "charge_success").size());
        assertEquals(120, of(logs, "purchase").get(0).get("total_vc_amount").getAsInt());
        assertEquals("daily", of(logs, "vc_reward").get(0).get("reason").getAsString());
        assertEquals(3, of(logs, "item_use").get(0).get("number").getAsInt());
        assertEquals("m1", of(logs, "mission_start").get(0).get("mission").getAsString());
        assertEquals("m1", of(logs, "mission_success").get(0).get("mission").getAsString());
        assertEquals("timeout", of(logs, "mission_failed").get(0).get("reason").getAsString());
        assertEquals("c1", of(logs, "cpm").get(0).get("cpi").getAsString());
        assertEquals("c1", of(logs, "cpe").get(0).get("cpi").getAsString());
        // A delta of 0.0 means the conversion value must come back exactly as passed.
        assertEquals(2.5, of(logs, "cpc").get(0).get("cpv").getAsDouble(), 0.0);
    }
}
