/*
 * Drives the SDK's payment features through the Unity bridge under Robolectric and checks the
 * callbacks the host collects, the stub server's order records and the billing client's recorded
 * flows and consumed tokens. setUp gives each test a host with a guest login, and every bridge
 * call and await goes through that host. UnityHost.await takes the first callback of the asked
 * type and removes it from the list, so a later await of the same type sees only newer ones. The
 * stub server lives across tests, so roles and order ids are made unique. paypalOrder must run
 * before checkout, because checkout reads the server order that paypalOrder created.
 */
package com.zaldelor.aplussdk;

import static com.zaldelor.aplussdk.JobSteps.buy;
import static com.zaldelor.aplussdk.JobSteps.order;
import static com.zaldelor.aplussdk.JobSteps.syncRole;
import static com.zaldelor.aplussdk.JobSteps.unique;
import static com.zaldelor.aplussdk.JobSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJPaymentType;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.payment.APJPayWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /**
     * Replaced in setUp before each test.
     */
    private UnityHost host;

    @Before
    public void setUp() {
        host = JobSteps.start();
        JobSteps.guest(host);
    }

    // syncRoleInfo -> SyncRoleResult 1 with device info and the role on the server; an empty field -> 0
    @Test
    public void syncRoleInfo() throws Exception {
        // The nanoTime suffix keeps this role distinct from roles earlier tests left on the shared
        // server, so the anyMatch below can only pass on this call's record.
        String role = "role-" + System.nanoTime();
        JSONObject ok = syncRole(host, role);
        assertEquals(1, ok.getInt("isSuccess"));
        assertEquals(role, ok.getJSONObject("deviceInfoModel").getString("game_role_id"));
        assertTrue(UnityHost.server().roles().stream().anyMatch(r -> role.equals(r.get("gRoleId"))));
        // Same call with an empty gServerId; the result callback of type 16 must then carry
        // isSuccess 0.
        host.call("syncRoleInfo", "{\"gAccountId\":\"a\",\"gServerId\":\"\",\"gServerName\":\"S\",\"gRoleId\":\"r\",\"gRoleName\":\"H\",\"gLevel\":\"1\"}");
        assertEquals(0, host.await(16, 5000).getInt("isSuccess"));
    }

    // queryWithProductIds -> QuerySuccess with the catalogue's products; no known id -> QueryFail 5112
    @Test
    public void queryProducts() throws Exception {
        // One known id and one unknown id; the list below has length 1, so the unknown id is left
        // out of the success result.
        host.call("queryWithProductIds", "{\"queryWithProductIds\":[\"apj_gem_100\",\"nope\"]}");
        JSONArray list = host.await(8, 5000).getJSONArray("productList");
        assertEquals(1, list.length());
        assertEquals("$0.99", list.getJSONObject(0).getString("formattedPrice"));
        // With only unknown ids, the failure callback of type 9 arrives instead and carries code
        // 5112.
        host.call("queryWithProductIds", "{\"queryWithProductIds\":[\"nope\"]}");
        assertEquals(5112, host.await(9, 5000).getInt("code"));
    }

    // buy after sync role: order on the server, flow launched, unpaid -> 4001; the paid purchase -> verified, uploaded, PaymentSuccess
    @Test
    public void buyProduct() throws Exception {
        syncRole(host, "buyer");
        String cpOrderId = unique("cp-");
        buy(host, "apj_gem_100", cpOrderId);
        // The flow is read only after this await, which keeps stepping the main looper until code
        // 4001 shows the purchase as unpaid.
        assertEquals(4001, host.await(7, 5000).getInt("code"));
        JSONObject flow = BillingClient.launchedFlows.get(0);
        String apjOrderId = flow.getString("obfuscatedProfileId");
        assertEquals(cpOrderId, flow.getString("obfuscatedAccountId"));
        // The server records 99, as a Long, for the $0.99 product.
        assertEquals(99L, order(host, apjOrderId).get("amount"));
        Purchase paid = JobSteps.paid("apj_gem_100", apjOrderId, cpOrderId);
        // Hands the paid purchase to the pay wrapper the way the billing library reports an
        // update, with the OK result.
        APJPayWrapper.getInstance().onPurchasesUpdated(JobSteps.OK, List.of(paid));
        assertEquals(apjOrderId, host.await(6, 5000).getString("apjOrderId"));
        assertEquals("paid", order(host, apjOrderId).get("state"));
        // Polled with until because the consume may land after the success callback.
        assertTrue(JobSteps.until(host, () -> BillingClient.consumedTokens.contains(paid.getPurchaseToken())));
    }

    // Japan age limit: no birthday -> age screen; a birthday within the monthly limit -> the purchase goes on
    @Test
    public void buyWithJapanAgeLimit() throws Exception {
        syncRole(host, "jp");
        // config sets the field on the SDK parameters that are already loaded, so it has to come
        // after setup and before buy.
        UnityHost.config("openJapanAgeLimit", true);
        buy(host, "apj_gem_100", unique("cp-jp-"));
        JobSteps.view(host, "age_et", true);
        // The birth month ten years back, formatted as yyyyMM for the age field.
        host.type("age_et", YearMonth.now().minusYears(10).format(DateTimeFormatter.ofPattern("yyyyMM")));
        // tap finds the topmost confirm_bt, so the second tap hits whatever screen the first tap
        // left on top.
        host.tap("confirm_bt");
        host.tap("confirm_bt");
        assertEquals(4001, host.await(7, 5000).getInt("code"));
        assertEquals("apj_gem_100", BillingClient.launchedFlows.get(0).getString("productId"));
    }

    // PayPal (enabled, US, chosen): order on the server, web page; success URL -> polling, PaymentSuccess once test code settles it paid; fail URL -> PaymentFail
    @Test
    public void buyWithPaypal() throws Exception {
        String cpOrderId = paypalOrder("apj_gem_500");
        // The server record is looked up by cpOrderId; checkout reads the SDK's order UUID from
        // that same record.
        assertEquals(true, order(host, cpOrderId).get("paypal"));
        String apjOrderId = checkout(cpOrderId, "paymentsuccess");
        host.run(1000);
        // After a second of stepping there must be no success callback, since the server has not
        // yet settled the order as paid.
        assertFalse(JobSteps.got(host, 6));
        assertTrue(UnityHost.server().completePaypalOrder(apjOrderId, true));
        // The 40 s timeout leaves room for the first poll, which comes after 30 s.
        assertEquals(apjOrderId, host.await(6, 40000).getString("apjOrderId"));
        // A second PayPal order on the same host; its fail return URL must give code -12 and
        // launch no Google Play flow.
        checkout(paypalOrder("apj_gem_500"), "paymentfail");
        assertEquals(-12, host.await(7, 5000).getInt("code"));
        assertTrue(BillingClient.launchedFlows.isEmpty());
    }

    /**
     * Role sync, PayPal enabled, then buy; the flag must be set before buy so that the purchase
     * takes the PayPal path.
     */
    private String paypalOrder(String productId) {
        syncRole(host, "pp");
        UnityHost.config("paypalEnable", true);
        String cpOrderId = unique("cp-pp-");
        buy(host, productId, cpOrderId);
        return cpOrderId;
    }

    /**
     * Waits for the web view, found even while it is hidden, to show a URL containing the order
     * UUID, then loads the return path on the stub server's port.
     */
    private String checkout(String cpOrderId, String returnPath) {
        String apjOrderId = (String) order(host, cpOrderId).get("apjOrderUUID");
        // String.valueOf turns a null URL from before the first load into "null", so contains
        // returns false and until keeps polling instead of throwing.
        assertTrue(until(host, () -> String.valueOf(((WebView) JobSteps.view(host, "webView", false)).getUrl()).contains(apjOrderId)));
        host.open("http://127.0.0.1:18080/" + returnPath + "?orderId=" + apjOrderId);
        return apjOrderId;
    }

    // showPayMethodSwitcher 1 only with PayPal enabled and the US; switchPayMethod's screen stores the choice
    @Test
    public void payMethodSwitcher() throws Exception {
        // With PayPal not enabled the switcher value is 0.
        assertEquals(0, new JSONObject(host.call("showPayMethodSwitcher", "{}")).getInt("value"));
        UnityHost.config("paypalEnable", true);
        assertEquals(1, new JSONObject(host.call("showPayMethodSwitcher", "{}")).getInt("value"));
        // The stored country code changes the answer between calls: JP gives 0, and US is restored
        // for the switcher screen below.
        APJLocalUtil.saveGlobalString("Country_Code_Key", "JP");
        assertEquals(0, new JSONObject(host.call("showPayMethodSwitcher", "{}")).getInt("value"));
        APJLocalUtil.saveGlobalString("Country_Code_Key", "US");
        host.call("switchPayMethod", "{}");
        host.tap("google_item");
        assertEquals(APJPaymentType.Google, APJPaymentType.getCurrentType());
        // The state_tv inside the tapped item must read Selected once the choice is stored.
        assertEquals("Selected", ((TextView) host.find("google_item").findViewById(R.id.state_tv)).getText().toString());
    }

    // startCheckPaypalResult -> PaymentSuccess once the server reports the PayPal order paid (first poll after 30 s)
    @Test
    public void paypalResultPolling() throws Exception {
        String cpOrderId = paypalOrder("apj_gem_100");
        String apjOrderId = (String) order(host, cpOrderId).get("apjOrderUUID");
        // Marked paid before polling starts, so the first poll already finds it paid.
        assertTrue(UnityHost.server().completePaypalOrder(apjOrderId, true));
        // A one-element array lets the lambda record the product id passed back to it.
        String[] got = new String[1];
        APJHttp.startCheckPaypalResult("apj_gem_100", apjOrderId, cpOrderId, p -> got[0] = p);
        assertEquals(apjOrderId, host.await(6, 40000).getString("apjOrderId"));
        assertEquals("apj_gem_100", got[0]);
    }
}
