package com.belrevex.overseas.sdk.xgpush;

/**
 * Push events handed to the game: a tapped notification, a shown notification, a text message.
 */
public interface PushCallback {

    void onNotifactionClickedResult(PushNotifactionClickedResult result);

    void onNotifactionMessage(PushNotifactionResult result);

    void onTextMessage(PushTextResult result);
}
