/*
 * A single instance, created eagerly, whose fields start at 0 or null, except thirdInfo, which
 * starts as an empty HashMap. Every field has a plain getter and setter with no checks, so each
 * value is whatever the last setter call gave.
 */
package com.belrevex.overseas.sdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's package settings (product, channel, SDK server URL, keys), filled by HLSdk.init.
 */
public class BuildPackageInfo {
    /**
     * Created with the class, so getInstance never returns null, unlike
     * BelrevexChannelInfo.getInstance.
     */
    private static final BuildPackageInfo instance = new BuildPackageInfo();

    private int productId;
    private int channelId;
    private String channel;
    private String accessOpenApiUrl;
    private String appKey;
    private String extendInfo;
    /**
     * Starts empty rather than null, and getThirdInfo returns this same map, so entries a caller
     * adds to it are stored here.
     */
    private Map<String, Object> thirdInfo = new HashMap<>();

    public static BuildPackageInfo getInstance() {
        return instance;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAccessOpenApiUrl() {
        return accessOpenApiUrl;
    }

    public void setAccessOpenApiUrl(String accessOpenApiUrl) {
        this.accessOpenApiUrl = accessOpenApiUrl;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public Map<String, Object> getThirdInfo() {
        return thirdInfo;
    }

    /**
     * Replaces the map itself; passing null removes the empty default, and getThirdInfo then
     * returns null.
     */
    public void setThirdInfo(Map<String, Object> thirdInfo) {
        this.thirdInfo = thirdInfo;
    }
}
