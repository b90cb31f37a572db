/*
 * Checks that APJProductModel reads a subscription's price from its single pricing phase when no
 * trial phase comes before it. It converts 4990000 micros to 4.99 and keeps the formatted string
 * and the currency code as given.
 */
package com.zaldelor.aplussdk.base.payment;

import static org.junit.Assert.assertEquals;

import com.zaldelor.aplussdk.JobSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APJProductModelTest {

    // A subscription without a trial takes its only pricing phase
    @Test
    public void subscriptionWithOnePhase() throws Exception {
        APJProductModel plain = new APJProductModel(JobSteps.details("{\"productId\":\"s\",\"type\":\"subs\",\"subscriptionOfferDetails\":"
                + "[{\"offerIdToken\":\"t\",\"pricingPhases\":[{\"priceAmountMicros\":4990000,\"priceCurrencyCode\":\"EUR\","
                + "\"formattedPrice\":\"4,99 €\"}]}]}"));
        assertEquals(4.99, plain.getPriceAmountMicros(), 1e-6);
        assertEquals("4,99 €", plain.getFormattedPrice());
        assertEquals("EUR", plain.getPriceCurrencyCode());
    }
}
