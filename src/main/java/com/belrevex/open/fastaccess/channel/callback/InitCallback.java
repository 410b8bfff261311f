package com.belrevex.open.fastaccess.channel.callback;

/**
 * Outcome of the channel's init.
 */
public interface InitCallback {

    void onInitSuccess(String msg);

    void onInitFail(String msg);
}
