package com.belrevex.open.fastaccess.xgpush;

/**
 * Push events handed on by XGReceiver (the SDK registers a proxy of it).
 */
public interface XGPushCallback {

    void onNotifactionMessage(XGPushNotifactionMessage message);

    void onNotifactionClickedResult(XGPushNotifactionResult result);

    void onTextMessage(XGPushTextMessage message);
}
