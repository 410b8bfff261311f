package com.belrevex.overseas.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * SDK toasts. They may be asked for from any thread (HTTP answers arrive off the main thread) and
 * are always shown on the main thread. A null context only logs the text.
 */
public class BelrevexToast {

    public static void makeText(final Context context, final String msg, final boolean isLong) {
        if (context == null) {
            LogUtil.e("toast without context: " + msg);
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, String.valueOf(msg), isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static void show(Context context, String msg) {
        makeText(context, msg, false);
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            makeText(context, context.getString(resId), false);
        }
    }
}
