package com.belrevex.overseas.sdk.api;

/**
 * Result of one SDK purchase.
 */
public interface PayCallback {

    void onSuccess();

    void onFail(String msg);
}
