/*
 * FCM service that only writes to the debug log. It logs each refreshed token, and for each
 * received message its notification title and body when present, followed by its data payload.
 */
package com.belrevex.oversea.fpush;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The app's FCM service: logs new tokens and received messages.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages carry no notification, so only their data line is logged.
        if (notification != null) {
            Log.d(TAG, "Message " + remoteMessage.getMessageId() + " title: " + notification.getTitle() + ", body: " + notification.getBody());
        }
        Log.d(TAG, "Message data: " + remoteMessage.getData());
    }
}
