package com.belrevex.overseas.sdk.api;

/**
 * Server answer to one BI record.
 */
public interface SendBICallback {

    void onSendBIResult(String result);
}
