package com.belrevex.overseas.sdk.api;

import com.belrevex.overseas.sdk.model.ChannelInfo;

/**
 * Result of HLSdk.init against the SDK server.
 */
public interface InitCallback {

    void onInitSuccess(ChannelInfo channelInfo);

    void onInitFail(String msg);
}
