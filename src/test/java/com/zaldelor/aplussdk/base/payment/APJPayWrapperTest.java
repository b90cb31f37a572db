/*
 * Tests APJPayWrapper end to end through a JobSteps host, with the BillingClient stub in place of
 * the store. Buys and queries go through the host, and store callbacks are fed by calling
 * onPurchasesUpdated directly. Results are read from host.await, from the stub's recorded flows,
 * acknowledgements and consumptions, and from the order records that JobSteps.order returns. Each
 * test starts from a fresh host signed in as a guest. The stub ends every launched flow as
 * canceled, so a buy that reaches the store answers 4001, and a completed payment is then
 * simulated with JobSteps.paid.
 */
package com.zaldelor.aplussdk.base.payment;

import static com.zaldelor.aplussdk.JobSteps.OK;
import static com.zaldelor.aplussdk.JobSteps.buy;
import static com.zaldelor.aplussdk.JobSteps.order;
import static com.zaldelor.aplussdk.JobSteps.paid;
import static com.zaldelor.aplussdk.JobSteps.syncRole;
import static com.zaldelor.aplussdk.JobSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zaldelor.aplussdk.JobSteps;
import com.zaldelor.aplussdk.UnityHost;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class APJPayWrapperTest {
    private UnityHost host;

    @Before
    public void setUp() {
        host = JobSteps.start();
        JobSteps.guest(host);
    }

    private int failCode() throws Exception {
        return host.await(7, 5000).getInt("code");
    }

    // buyProduct's early failures: no synced role 5108, CR age limit without birthday 5110 / not adult 5109, CR VIP without CR login 5107; an empty cp field is dropped silently
    @Test
    public void buyProductChecks() throws Exception {
        buy(host, "apj_gem_100", "cp-1");
        assertEquals(5108, failCode());
        // Each step clears one check so the next buy reaches the following one. syncRole clears
        // 5108, the saved birthday flag clears 5110, and turning the CR age limit off clears 5109.
        syncRole(host, "checks");
        UnityHost.config("isCREnableAgeLimit", true);
        buy(host, "apj_gem_100", "cp-2");
        assertEquals(5110, failCode());
        // These values are written straight to the global store under the keys the CR age check
        // reads: "1" marks the birthday as set and "0" marks the user as not adult.
        APJLocalUtil.saveGlobalString("Is_Birthday_Set_Key_CR", "1");
        APJLocalUtil.saveGlobalString("Is_Adult_Key_CR", "0");
        buy(host, "apj_gem_100", "cp-3");
        assertEquals(5109, failCode());
        UnityHost.config("isCREnableAgeLimit", false);
        buy(host, "cr_vip_monthly", "cp-4");
        assertEquals(5107, failCode());
        // An empty cp order id gives no answer at all. After the host runs for 500, got(host, 7)
        // is still false and no flow has reached the stub.
        buy(host, "apj_gem_100", "");
        host.run(500);
        assertFalse(JobSteps.got(host, 7));
        assertTrue(BillingClient.launchedFlows.isEmpty());
    }

    // Subscriptions: a list with one subscription id is queried as SUBS (price after the trial); the offer token is launched; the paid one is uploaded as a subscription, acknowledged, not consumed
    @Test
    public void subscription() throws Exception {
        // Of the two ids, only the subscription comes back. Its priceAmountMicros is read as 2.99,
        // a price in whole units rather than micros.
        host.call("queryWithProductIds", "{\"queryWithProductIds\":[\"apj_gem_100\",\"apj_sub_monthly\"]}");
        JSONArray list = host.await(8, 3000).getJSONArray("productList");
        assertEquals(1, list.length());
        assertEquals(2.99, list.getJSONObject(0).getDouble("priceAmountMicros"), 1e-6);
        syncRole(host, "subs");
        buy(host, "apj_sub_monthly", JobSteps.unique("cp-sub-"));
        // The stub cancels the flow, so the buy answers 4001, while the launched flow stays
        // recorded for the checks below.
        assertEquals(4001, failCode());
        JSONObject flow = BillingClient.launchedFlows.get(0);
        assertEquals("offer_token_apj_sub_monthly_trial", flow.getString("offerToken"));
        // The profile and account ids sent in the flow are put back into the paid purchase, as the
        // store would return them, so the wrapper can match it to this order.
        String apjOrderId = flow.getString("obfuscatedProfileId");
        Purchase paid = paid("apj_sub_monthly", apjOrderId, flow.getString("obfuscatedAccountId"));
        APJPayWrapper.getInstance().onPurchasesUpdated(OK, List.of(paid));
        assertEquals(apjOrderId, host.await(6, 8000).getString("apjOrderId"));
        // The acknowledgement answer arrives on a later main-looper pass, so the test polls until
        // a token appears before comparing the list.
        assertTrue(until(host, () -> !BillingClient.acknowledgedTokens.isEmpty()));
        assertEquals(List.of(paid.getPurchaseToken()), BillingClient.acknowledgedTokens);
        assertTrue(BillingClient.consumedTokens.isEmpty());
    }

    // Queries: an empty id among good ones is left out and the rest are queried
    @Test
    public void queryLeavesOutEmptyIds() throws Exception {
        host.call("queryWithProductIds", "{\"queryWithProductIds\":[\"\",\"apj_gem_100\"]}");
        JSONArray list = host.await(8, 3000).getJSONArray("productList");
        assertEquals(1, list.length());
        assertEquals("apj_gem_100", list.getJSONObject(0).getString("productId"));
    }

    // Store updates: no order ids, no buyer known -> 9111, finished; after a buy -> recovery order in cents, PaymentSuccess; forged -> 13026 on the order, finished; pending -> 13032
    @Test
    public void purchaseUpdates() throws Exception {
        Purchase lost = paid("apj_gem_100", "", "");
        APJPayWrapper.getInstance().onPurchasesUpdated(OK, List.of(lost));
        assertEquals(9111, failCode());
        // Consumption is answered later on the main looper, so the token is awaited with until
        // rather than checked at once.
        assertTrue(until(host, () -> BillingClient.consumedTokens.contains(lost.getPurchaseToken())));
        syncRole(host, "lost");
        String cpOrderId = JobSteps.unique("cp-lost-");
        buy(host, "apj_gem_100", cpOrderId);
        assertEquals(4001, failCode());
        // Once an order exists, an anonymous purchase of the same product is recovered as a new
        // order instead of failing. order() shows that order as paid with amount 99.
        APJPayWrapper.getInstance().onPurchasesUpdated(OK, List.of(paid("apj_gem_100", "", "")));
        String recovered = host.await(6, 5000).getString("cpOrderId");
        assertTrue(recovered.startsWith("recovered_"));
        assertEquals("paid", order(host, recovered).get("state"));
        assertEquals(99L, order(host, recovered).get("amount"));
        String apjOrderId = (String) order(host, cpOrderId).get("apjOrderUUID");
        Purchase forged = paid("apj_gem_100", apjOrderId, cpOrderId);
        // The product id in the JSON is swapped while the old signature is kept, so the data and
        // the signature no longer match.
        APJPayWrapper.getInstance().onPurchasesUpdated(OK, List.of(new Purchase(forged.getOriginalJson().replace("apj_gem_100", "apj_gem_500"), forged.getSignature())));
        assertEquals(13026, failCode());
        assertTrue(until(host, () -> BillingClient.consumedTokens.contains(forged.getPurchaseToken())));
        // The original order's memo records the failure code with the Android_eCode_ prefix.
        assertTrue(until(host, () -> "Android_eCode_13026".equals(order(host, apjOrderId).get("memo"))));
        Purchase pending = new Purchase("{\"productId\":\"apj_gem_100\",\"purchaseState\":4,\"purchaseToken\":\"pending\"}", "");
        APJPayWrapper.getInstance().onPurchasesUpdated(OK, List.of(pending));
        assertEquals(13032, failCode());
        assertFalse(BillingClient.consumedTokens.contains("pending"));
    }
}
