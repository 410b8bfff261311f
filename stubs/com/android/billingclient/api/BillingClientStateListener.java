// Stand-in for com.android.billingclient.api.BillingClientStateListener (Google Play Billing): told when the stand-in client has connected.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
