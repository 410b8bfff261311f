package com.belrevex.open.fastaccess.channel.callback;

/**
 * Generic callback a game hands to special functions: a result code, success flag and data.
 */
public interface CommonCallback {

    void process(int code, boolean ok, Object... data);
}
