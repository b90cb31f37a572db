// Stand-in for Google Play Billing's ProductDetailsResponseListener (no Play Store on this machine).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
