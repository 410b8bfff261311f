package com.belrevex.overseas.sdk.api;

/**
 * Result of a Facebook share.
 */
public interface FacebookShareCallback {

    void onSuccess(String result);

    void onCancel();

    void onError(String msg);
}
