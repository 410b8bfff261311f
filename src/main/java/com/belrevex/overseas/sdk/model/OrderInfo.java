/*
 * Holds the order being paid in one process-wide instance: callers fill it through getInstance()
 * and the setters, and getGoodsInfo() reads that same instance to build a GoodsInfo. Every caller
 * shares this one object, so values from an earlier order stay until a setter overwrites them, and
 * nothing here resets them.
 */
package com.belrevex.overseas.sdk.model;

/**
 * The order being paid, shared by the pay screens and the server calls.
 */
public class OrderInfo {
    /**
     * Created eagerly when the class loads, so getInstance() never returns null and needs no
     * locking.
     */
    private static final OrderInfo instance = new OrderInfo();

    private String orderId;
    private String itemId;
    private String itemName;
    private long itemAmount;
    private String currencyCode;
    private String extInfo;
    private String callbackUrl;
    /**
     * Boxed, so it stays null until setSanbox runs, unlike channelId, which starts at 0.
     */
    private Integer sanbox;
    private int channelId;
    private String zoneId;
    private String serverId;
    private String channel;
    private String payType;

    public static OrderInfo getInstance() {
        return instance;
    }

    /**
     * The current order as GoodsInfo, for thirdPartyPay.
     */
    public static GoodsInfo getGoodsInfo() {
        // A fresh GoodsInfo on each call that gets only these seven fields, so orderId, sanbox,
        // channelId, zoneId, serverId and channel never reach it; later setter calls on the order
        // do not change a GoodsInfo already returned.
        GoodsInfo goodsInfo = new GoodsInfo();
        goodsInfo.setItemId(instance.itemId);
        goodsInfo.setItemName(instance.itemName);
        goodsInfo.setItemAmount(instance.itemAmount);
        goodsInfo.setCurrencyCode(instance.currencyCode);
        goodsInfo.setExtInfo(instance.extInfo);
        goodsInfo.setCallbackUrl(instance.callbackUrl);
        goodsInfo.setPayType(instance.payType);
        return goodsInfo;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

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

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setSanbox(Integer sanbox) {
        this.sanbox = sanbox;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    @Override
    public String toString() {
        // Lists every field, including those without a getter such as orderId, sanbox and
        // channelId; a field never set prints as null, or 0 for the numbers.
        return "OrderInfo{orderId=" + orderId + ", itemId=" + itemId + ", itemName=" + itemName
                + ", itemAmount=" + itemAmount + ", currencyCode=" + currencyCode + ", extInfo=" + extInfo
                + ", callbackUrl=" + callbackUrl + ", sanbox=" + sanbox + ", channelId=" + channelId
                + ", zoneId=" + zoneId + ", serverId=" + serverId + ", channel=" + channel
                + ", payType=" + payType + "}";
    }
}
