package com.belrevex.overseas.sdk.api;

/**
 * Result of the captcha dialog; params is JSON with ret, randstr and ticket.
 */
public interface MessageCallback {

    void process(int status, boolean fail, String params);
}
