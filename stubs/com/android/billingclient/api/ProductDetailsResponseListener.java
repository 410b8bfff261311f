// Stand-in for com.android.billingclient.api.ProductDetailsResponseListener (Google Play Billing 5-7, the List form): the answer to queryProductDetailsAsync.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
