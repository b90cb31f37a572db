package com.zaldelor.aplussdk.base.payment;

import static org.junit.Assert.assertEquals;

import com.zaldelor.aplussdk.PaymentKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APJProductModelTest {
    private static APJProductModel subscription(String phases) throws Exception {
        return new APJProductModel(PaymentKit.details("{\"productId\":\"s\",\"type\":\"subs\",\"subscriptionOfferDetails\":"
                + "[{\"offerIdToken\":\"t\",\"pricingPhases\":[" + phases + "]}]}"));
    }

    private static String phase(long micros, String formatted) {
        return "{\"priceAmountMicros\":" + micros + ",\"priceCurrencyCode\":\"EUR\",\"formattedPrice\":\"" + formatted + "\"}";
    }

    // One-time price in units; a subscription takes its second pricing phase (after a trial), or its only one
    @Test
    public void prices() throws Exception {
        APJProductModel oneTime = new APJProductModel(PaymentKit.inapp("apj_gem_100", 990000));
        assertEquals(0.99, oneTime.getPriceAmountMicros(), 1e-6);
        assertEquals("USD", oneTime.getPriceCurrencyCode());
        APJProductModel trial = subscription(phase(0, "Free") + "," + phase(2990000, "2,99 €"));
        assertEquals(2.99, trial.getPriceAmountMicros(), 1e-6);
        assertEquals("2,99 €", trial.getFormattedPrice());
        APJProductModel plain = subscription(phase(4990000, "4,99 €"));
        assertEquals(4.99, plain.getPriceAmountMicros(), 1e-6);
        assertEquals("EUR", plain.getPriceCurrencyCode());
    }
}
