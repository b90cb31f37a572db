package com.zaldelor.aplussdk.base.payment;

import static com.zaldelor.aplussdk.PaymentKit.buy;
import static com.zaldelor.aplussdk.PaymentKit.order;
import static com.zaldelor.aplussdk.PaymentKit.syncRole;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zaldelor.aplussdk.PaymentKit;
import com.zaldelor.aplussdk.UnityHost;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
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
        host = PaymentKit.start();
    }

    @After
    public void tearDown() {
        PaymentKit.uninstall();
    }

    private int failCode() throws Exception {
        return host.await(7, 3000).getInt("code");
    }

    // buyProduct's early failures: no synced role 5108, CR age limit without birthday 5110 / not adult 5109, CR VIP without CR login 5107; an empty cp field is dropped silently
    @Test
    public void buyProductChecks() throws Exception {
        buy(host, "apj_gem_100", "cp-1");
        assertEquals(5108, failCode());
        syncRole(host, "checks");
        UnityHost.config("isCREnableAgeLimit", true);
        buy(host, "apj_gem_100", "cp-2");
        assertEquals(5110, failCode());
        APJLocalUtil.saveGlobalString("Is_Birthday_Set_Key_CR", "1");
        APJLocalUtil.saveGlobalString("Is_Adult_Key_CR", "0");
        buy(host, "apj_gem_100", "cp-3");
        assertEquals(5109, failCode());
        UnityHost.config("isCREnableAgeLimit", false);
        buy(host, "cr_vip_monthly", "cp-4");
        assertEquals(5107, failCode());
        buy(host, "apj_gem_100", "");
        host.run(500);
        assertTrue(host.callbacks.stream().noneMatch(c -> c.optInt("type") == 7));
        buy(host, "apj_gem_100", "cp-5");
        assertEquals(4001, failCode());
        assertEquals(1, BillingClient.launchedFlows.size());
    }

    // Subscriptions: a list with one subscription id is queried as SUBS; the offer token is launched; the paid one is uploaded as a subscription, acknowledged, not consumed
    @Test
    public void subscription() throws Exception {
        host.call("queryWithProductIds", "{\"queryWithProductIds\":[\"apj_gem_100\",\"apj_sub_monthly\"]}");
        JSONArray list = host.await(8, 3000).getJSONArray("productList");
        assertEquals(1, list.length());
        assertEquals(2.99, list.getJSONObject(0).getDouble("priceAmountMicros"), 1e-6);
        syncRole(host, "subs");
        buy(host, "apj_sub_monthly", "cp-sub-" + System.nanoTime());
        assertEquals(4001, failCode());
        JSONObject flow = BillingClient.launchedFlows.get(0);
        assertEquals("offer_token_apj_sub_monthly_trial", flow.getString("offerToken"));
        String apjOrderId = flow.getString("obfuscatedProfileId");
        assertEquals(299L, order(apjOrderId).get("amount"));
        Purchase paid = PaymentKit.paid("apj_sub_monthly", apjOrderId, flow.getString("obfuscatedAccountId"));
        APJPayWrapper.getInstance().onPurchasesUpdated(PaymentKit.OK, List.of(paid));
        assertEquals(apjOrderId, host.await(6, 6000).getString("apjOrderId"));
        host.run(300);
        assertEquals(List.of(paid.getPurchaseToken()), BillingClient.acknowledgedTokens);
        assertTrue(BillingClient.consumedTokens.isEmpty());
    }

    // Store updates: no order ids and no buyer known -> 9111, finished; after a buy -> recovery order, PaymentSuccess; forged -> 13026, finished; pending -> 13032
    @Test
    public void purchaseUpdates() throws Exception {
        Purchase lost = PaymentKit.paid("apj_gem_100", "", "");
        APJPayWrapper.getInstance().onPurchasesUpdated(PaymentKit.OK, List.of(lost));
        assertEquals(9111, failCode());
        host.run(300);
        assertEquals(List.of(lost.getPurchaseToken()), BillingClient.consumedTokens);
        syncRole(host, "lost");
        buy(host, "apj_gem_100", "cp-lost");
        assertEquals(4001, failCode());
        APJPayWrapper.getInstance().onPurchasesUpdated(PaymentKit.OK, List.of(PaymentKit.paid("apj_gem_100", "", "")));
        String cpOrderId = host.await(6, 3000).getString("cpOrderId");
        assertTrue(cpOrderId.startsWith("recovered_"));
        assertEquals("paid", order(cpOrderId).get("state"));
        Purchase forged = PaymentKit.paid("apj_gem_100", "", "");
        APJPayWrapper.getInstance().onPurchasesUpdated(PaymentKit.OK, List.of(new Purchase(forged.getOriginalJson().replace("apj_gem_100", "apj_gem_500"), forged.getSignature())));
        assertEquals(13026, failCode());
        host.run(300);
        assertTrue(BillingClient.consumedTokens.contains(forged.getPurchaseToken()));
        Purchase pending = new Purchase("{\"productId\":\"apj_gem_100\",\"purchaseState\":4,\"purchaseToken\":\"pending\"}", "");
        APJPayWrapper.getInstance().onPurchasesUpdated(PaymentKit.OK, List.of(pending));
        assertEquals(13032, failCode());
        assertFalse(BillingClient.consumedTokens.contains("pending"));
    }
}
