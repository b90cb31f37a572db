// Stand-in for Google Play Billing's BillingClientStateListener (no Play Store on this machine).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
