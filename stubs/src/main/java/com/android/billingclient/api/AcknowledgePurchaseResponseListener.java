// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (no Play Store on this machine).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
