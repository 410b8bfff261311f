package com.belrevex.overseas.sdk.util;

import android.content.Context;

/**
 * Short name for a toast: true shows it long, false short.
 */
public class T {

    public static void show(Context context, String msg, boolean isLong) {
        BelrevexToast.makeText(context, msg, isLong);
    }
}
