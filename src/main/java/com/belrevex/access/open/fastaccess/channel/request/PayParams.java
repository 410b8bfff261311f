package com.belrevex.access.open.fastaccess.channel.request;

import java.util.HashMap;
import java.util.Map;

/**
 * A payment request from the game. Amount is an integer in the smallest currency unit (4.99 is
 * 499). opt carries channel extras (isSupportThirdPayment, payType, currency).
 */
public class PayParams {

    private String itemId;
    private String itemName;
    private int amount;
    private int count;
    private String callbackInfo;
    private String currency;
    private String notifyUrl;
    private Map<String, String> opt;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setOpt(Map<String, String> opt) {
        this.opt = opt;
    }

    /**
     * The channel's form of this request: opt becomes the extend params, with currency and
     * notifyUrl added where opt has none.
     */
    public com.belrevex.open.fastaccess.channel.PayParams toChannelPayParams() {
        Map<String, String> extend = opt == null ? new HashMap<>() : new HashMap<>(opt);
        if (currency != null && !extend.containsKey("currency")) extend.put("currency", currency);
        if (notifyUrl != null && !extend.containsKey("notifyUrl")) extend.put("notifyUrl", notifyUrl);
        return new com.belrevex.open.fastaccess.channel.PayParams(itemId, itemName, amount, count, callbackInfo, extend);
    }

    @Override
    public String toString() {
        return "PayParams{itemId='" + itemId + "', itemName='" + itemName + "', amount=" + amount
                + ", count=" + count + ", callbackInfo='" + callbackInfo + "', currency='" + currency
                + "', notifyUrl='" + notifyUrl + "', opt=" + opt + "}";
    }
}
