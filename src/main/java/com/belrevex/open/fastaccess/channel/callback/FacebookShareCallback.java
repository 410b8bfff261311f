package com.belrevex.open.fastaccess.channel.callback;

/**
 * Outcome of a Facebook share.
 */
public interface FacebookShareCallback {

    void onSuccess(String msg);

    void onCancel();

    void onError(String msg);
}
