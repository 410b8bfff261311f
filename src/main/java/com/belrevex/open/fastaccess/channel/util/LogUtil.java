/*
 * Thin wrappers over android.util.Log at debug, info and error levels; each one-argument form logs
 * under the default tag.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.util.Log;

/**
 * Channel-layer logging through android.util.Log, under the tag "fastaccess" unless one is given.
 */
public class LogUtil {

    private static final String TAG = "fastaccess";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf logs a null message as the text null.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * ReYun event lines.
     */
    public static void reyun(String msg) {
        // Logged at info level with a "reyun: " prefix, so these lines can be told apart from
        // others under the same tag.
        i(TAG, "reyun: " + msg);
    }
}
