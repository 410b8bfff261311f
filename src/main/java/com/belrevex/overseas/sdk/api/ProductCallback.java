package com.belrevex.overseas.sdk.api;

import com.belrevex.overseas.sdk.model.PayProduct;

import java.util.List;

/**
 * Store prices of the requested products.
 */
public interface ProductCallback {

    void onProductInfo(List<PayProduct> productInfo);

    void onFail(String msg);
}
