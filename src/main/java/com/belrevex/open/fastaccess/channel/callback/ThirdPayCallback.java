package com.belrevex.open.fastaccess.channel.callback;

/**
 * Whether short-term / cash-card payment is supported.
 */
public interface ThirdPayCallback {

    void result(boolean isSupport);
}
