package com.belrevex.overseas.sdk.api;

/**
 * Whether the server allows short-term or cash-card payment.
 */
public interface ThirdPayCallback {

    void result(boolean isSupport);
}
