package com.belrevex.open.fastaccess.channel.util;

/**
 * Receives the answer of an HttpTask on the main thread.
 */
public interface AsyncHttpResponse {

    /**
     * @param resultCode 1 when the server answered HTTP 200 (msg is the body), 0 otherwise (msg is the error)
     */
    void getMsg(int resultCode, String msg);
}
