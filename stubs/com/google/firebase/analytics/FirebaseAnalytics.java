// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics): event logging, without the Firebase servers.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * Logs each event and keeps it in EVENTS as "name {param=value, ...}", parameters in name order.
 */
public class FirebaseAnalytics {

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        String event = name + " " + values;
        EVENTS.add(event);
        Log.i("FirebaseAnalytics", "logEvent " + event);
    }
}
