package com.zaldelor.aplussdk.base.network.wrapper;

import static com.zaldelor.aplussdk.PaymentKit.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.zaldelor.aplussdk.PaymentKit;
import com.zaldelor.aplussdk.UnityHost;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.payment.APJProductModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class APJHttpPaymentTest {
    private final List<Object> got = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        PaymentKit.uninstall();
    }

    private APJUploadPurchaseListener record() {
        return new APJUploadPurchaseListener() {
            public void onSuccess(String productId, String orderUUID, String orderId) {
                got.add(orderId);
            }

            public void onFail(String oldProductId, int code, String msg) {
                got.add(code);
            }
        };
    }

    private static String yearsAgo(int years) {
        return YearMonth.now().minusYears(years).format(DateTimeFormatter.ofPattern("yyyyMM"));
    }

    private static APJProductModel model(long micros) throws Exception {
        return new APJProductModel(PaymentKit.inapp("apj_gem_100", micros));
    }

    // uploadPurchase: a forged signature -> 13026, reported on the order; no order ids -> only the recovery callback
    @Test
    public void uploadPurchase() throws Exception {
        UnityHost host = PaymentKit.start();
        String cpOrderId = "cp-up-" + System.nanoTime();
        APJHttp.createOrder("apj_gem_100", "acc", "s1", "r1", cpOrderId, "", "", "", model(990000), new APJOrderListener() {
            public void onSuccess(String apjOrderId, String cpOrderId) {
                got.add(apjOrderId);
            }

            public void onFail(int code, String msg) {
                got.add(code);
            }
        });
        host.run(500);
        String apjOrderId = (String) got.remove(0);
        Purchase paid = PaymentKit.paid("apj_gem_100", apjOrderId, cpOrderId);
        APJHttp.uploadPurchase(new Purchase(paid.getOriginalJson().replace("apj_gem_100", "apj_gem_500"), paid.getSignature()),
                record(), () -> got.add("recovery"));
        host.run(500);
        assertEquals(List.of(13026), got);
        assertEquals("Android_eCode_13026", order(apjOrderId).get("memo"));
        got.clear();
        APJHttp.uploadPurchase(PaymentKit.paid("apj_gem_100", "", ""), record(), () -> got.add("recovery"));
        host.run(300);
        assertEquals(List.of("recovery"), got);
    }

    // createOrder_TuiJian makes a paid recovery order for a purchase that lost its order ids, priced in cents ($2.99 -> 299)
    @Test
    public void recoveryOrder() throws Exception {
        UnityHost host = PaymentKit.start();
        APJHttp.createOrder_TuiJian(PaymentKit.paid("apj_gem_100", "", ""), "acc", "s1", "r1", "", "", model(2990000), record());
        host.run(500);
        String cpOrderId = (String) got.get(0);
        assertTrue(cpOrderId.startsWith("recovered_"));
        assertEquals("paid", order(cpOrderId).get("state"));
        assertEquals(299L, order(cpOrderId).get("amount"));
    }

    // JP: no birthday -> not set and the limit check fails -1000; a bad date is refused; under 16 over 5,000 yen this month -> limited, buy -> 5201
    @Test
    public void japanBirthdayAndPaymentLimit() throws Exception {
        UnityHost host = PaymentKit.start();
        APJHttp.checkBirthdaySetOrNot_JP(got::add);
        host.run(500);
        APJHttp.checkPayment_JP(got::add);
        assertEquals(-1000, host.await(7, 3000).getInt("code"));
        APJHttp.setBirthday_JP("209912", got::add);
        host.run(500);
        APJHttp.setBirthday_JP(yearsAgo(10), got::add);
        host.run(500);
        APJHttp.checkPayment_JP(got::add);
        host.run(500);
        assertEquals(List.of(false, false, true, true), got);
        APJHttp.createOrder_TuiJian(PaymentKit.paid("apj_gem_100", "", ""), "acc", "s1", "r1", "", "", model(50000000), record());
        host.run(500);
        got.clear();
        APJHttp.checkPayment_JP(got::add);
        host.run(500);
        assertEquals(List.of(false), got);
        assertTrue(APJUserModel.isBirthdaySet());
        PaymentKit.syncRole(host, "jp");
        UnityHost.config("openJapanAgeLimit", true);
        PaymentKit.buy(host, "apj_gem_100", "cp-limit");
        assertEquals(5201, host.await(7, 3000).getInt("code"));
    }

    // JP: an adult passes the limit check and is remembered as adult
    @Test
    public void japanAdult() throws Exception {
        UnityHost host = PaymentKit.start();
        APJHttp.setBirthday_JP(yearsAgo(20), got::add);
        host.run(500);
        APJHttp.checkPayment_JP(got::add);
        host.run(500);
        assertEquals(List.of(true, true), got);
        assertTrue(APJUserModel.isAdult());
    }
}
