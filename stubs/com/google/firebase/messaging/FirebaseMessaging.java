// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging): the device's registration token.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.UUID;

/**
 * Mints one token per install and keeps it in the application's preferences; there is no
 * messaging server.
 */
public class FirebaseMessaging {

    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";
    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * A completed Task: the kept token, or an IllegalStateException when FirebaseInitProvider has
     * not run yet.
     */
    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        Context context = FirebaseInitProvider.getAppContext();
        if (context == null) {
            source.setException(new IllegalStateException("FirebaseApp is not initialized: FirebaseInitProvider has not run"));
            return source.getTask();
        }
        source.setResult(token(context));
        return source.getTask();
    }

    private static synchronized String token(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
