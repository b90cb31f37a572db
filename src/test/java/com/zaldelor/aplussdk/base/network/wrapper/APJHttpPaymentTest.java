/*
 * Drives APJHttp's Japanese birthday and payment-limit calls against a host that JobSteps starts
 * and signs in as a guest before each test. Every callback result is appended to got, a list that
 * can take additions from other threads. answers(n) waits until n results have arrived, so a test
 * issues a call and then waits for its answer before making the next one. Results pile up in call
 * order, so later assertions also see earlier answers.
 */
package com.zaldelor.aplussdk.base.network.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldelor.aplussdk.JobSteps;
import com.zaldelor.aplussdk.UnityHost;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.payment.APJProductModel;

import org.junit.Before;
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
    private UnityHost host;

    @Before
    public void setUp() {
        host = JobSteps.start();
        JobSteps.guest(host);
    }

    /**
     * Gives the current year and month shifted back by years, as yyyyMM. A negative value moves
     * forward, so yearsAgo(-1) is a month one year ahead and yearsAgo(10) is ten years back.
     */
    private static String yearsAgo(int years) {
        return YearMonth.now().minusYears(years).format(DateTimeFormatter.ofPattern("yyyyMM"));
    }

    private List<Object> answers(int n) {
        JobSteps.until(host, () -> got.size() >= n);
        return got;
    }

    // JP: no birthday -> not set and the limit check fails -1000; a future date is refused; under 16 over 5,000 yen this month -> limited, buy -> 5201
    @Test
    public void japanBirthdayAndPaymentLimit() throws Exception {
        APJHttp.checkBirthdaySetOrNot_JP(got::add);
        APJHttp.checkPayment_JP(got::add);
        assertEquals(-1000, host.await(7, 5000).getInt("code"));
        APJHttp.setBirthday_JP(yearsAgo(-1), got::add);
        answers(2);
        APJHttp.setBirthday_JP(yearsAgo(10), got::add);
        answers(3);
        APJHttp.checkPayment_JP(got::add);
        assertEquals(List.of(false, false, true, true), answers(4));
        // The purchase carries empty order fields, so the success callback's orderId is expected
        // to be a generated recovered_ id, read as the fifth entry of got.
        APJHttp.createOrder_TuiJian(JobSteps.paid("apj_gem_100", "", ""), "acc", "s1", "r1", "", "",
                new APJProductModel(JobSteps.inapp("apj_gem_100", 50000000)), new APJUploadPurchaseListener() {
                    public void onSuccess(String productId, String orderUUID, String orderId) {
                        got.add(orderId);
                    }

                    public void onFail(String oldProductId, int code, String msg) {
                        got.add(code);
                    }
                });
        assertTrue(answers(5).get(4).toString().startsWith("recovered_"));
        // Clearing got restarts the count, so answers(1) waits for the new check's answer and not
        // an old one.
        got.clear();
        APJHttp.checkPayment_JP(got::add);
        assertEquals(List.of(false), answers(1));
        assertTrue(APJUserModel.isBirthdaySet());
        JobSteps.syncRole(host, "jp");
        // The buy goes through the host only after a role is synced and openJapanAgeLimit is set
        // through UnityHost.config.
        UnityHost.config("openJapanAgeLimit", true);
        JobSteps.buy(host, "apj_gem_100", JobSteps.unique("cp-limit-"));
        assertEquals(5201, host.await(7, 5000).getInt("code"));
    }

    // JP: an adult passes the limit check and is remembered as adult
    @Test
    public void japanAdult() throws Exception {
        // Twenty years back gives an adult birthday, so the set call and the following limit check
        // both answer true.
        APJHttp.setBirthday_JP(yearsAgo(20), got::add);
        answers(1);
        APJHttp.checkPayment_JP(got::add);
        assertEquals(List.of(true, true), answers(2));
        assertTrue(APJUserModel.isAdult());
    }
}
