package com.belrevex.overseas.sdk.model;

/**
 * Channel passed to InitCallback.onInitSuccess.
 */
public class ChannelInfo {
}
