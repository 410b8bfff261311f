// Stand-in for com.tencent.android.tpush.XGPushConfig (Tencent TPNS push SDK): push settings and the device token.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the switches and the token in one preferences file of the app.
 */
public class XGPushConfig {

    /** The stand-in's preferences file: switches, "token", "fcmToken" and "tags.&lt;group&gt;". */
    public static final String PREFS_NAME = "tpns_standin";

    public static void enableDebug(Context context, boolean debug) {
        prefs(context).edit().putBoolean("debug", debug).apply();
    }

    public static void enableOtherPush(Context context, boolean enable) {
        prefs(context).edit().putBoolean("otherPush", enable).apply();
    }

    public static void enableShowInMsg(Context context, boolean show) {
        prefs(context).edit().putBoolean("showInMsg", show).apply();
    }

    public static void enablePullUpOtherApp(Context context, boolean enable) {
        prefs(context).edit().putBoolean("pullUpOtherApp", enable).apply();
    }

    /** The token of the last registration, or "" when not registered. */
    public static String getToken(Context context) {
        return prefs(context).getString("token", "");
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
