package com.belrevex.overseas.sdk.util;

import android.util.Log;

/**
 * SDK logging through android.util.Log under the tag "belrevex".
 */
public class LogUtil {

    private static final String TAG = "belrevex";

    public static void print(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    /**
     * Payment and purchase milestones, marked "event:" so they stand out in the log.
     */
    public static void logEvent(String msg) {
        Log.i(TAG, "event: " + msg);
    }
}
