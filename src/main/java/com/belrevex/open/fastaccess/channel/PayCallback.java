package com.belrevex.open.fastaccess.channel;

/**
 * Outcome of a channel payment.
 */
public interface PayCallback {

    void onSuccess(String msg);

    void onFail(String msg);
}
