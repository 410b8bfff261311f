package com.belrevex.open.fastaccess.channel;

import java.util.HashMap;
import java.util.Map;

/**
 * A payment request as the channel sees it. Amount is in the smallest currency unit; extra values
 * (currency, payType, isSupportThirdPayment, notifyUrl) are read with getExtendParam.
 */
public class PayParams {

    private final String itemId;
    private String itemName;
    private final int amount;
    private final int count;
    private final String callbackInfo;
    private final Map<String, String> extendParams;

    public PayParams(String itemId, String itemName, int amount, int count, String callbackInfo, Map<String, String> extendParams) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.amount = amount;
        this.count = count;
        this.callbackInfo = callbackInfo;
        this.extendParams = extendParams == null ? new HashMap<>() : extendParams;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    /**
     * Returns null for an absent key.
     */
    public String getExtendParam(String key) {
        return extendParams.get(key);
    }
}
