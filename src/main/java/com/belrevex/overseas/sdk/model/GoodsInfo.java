/*
 * A plain holder for one purchase request. Most fields have a getter and setter, but zoneId and
 * serverId have getters only, so they stay null through this class's own methods.
 */
package com.belrevex.overseas.sdk.model;

/**
 * What the game buys: item, amount in hundredths, currency, order id and pay type.
 */
public class GoodsInfo {
    private String itemId;
    private String itemName;
    /**
     * In hundredths of the currency unit, as a long: 9.99 is stored as 999.
     */
    private long itemAmount;
    private String currencyCode;
    private String extInfo;
    private String callbackUrl;
    private String payType;
    private String zoneId;
    private String serverId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public long getItemAmount() {
        return itemAmount;
    }

    public void setItemAmount(long itemAmount) {
        this.itemAmount = itemAmount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getServerId() {
        return serverId;
    }
}
