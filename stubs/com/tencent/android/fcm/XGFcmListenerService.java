// Stand-in for com.tencent.android.fcm.XGFcmListenerService (Tencent TPNS FCM plugin): hands FCM tokens to the push SDK.
package com.tencent.android.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.tencent.android.tpush.XGPushConfig;

/**
 * Keeps each new FCM token as the push SDK's FCM token ("fcmToken" in its preferences).
 */
public class XGFcmListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        getSharedPreferences(XGPushConfig.PREFS_NAME, MODE_PRIVATE).edit().putString("fcmToken", token).apply();
    }
}
