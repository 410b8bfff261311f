package com.belrevex.overseas.sdk.util;

import android.content.Context;

/**
 * Looks resources up by name at run time in the app package, so no R class is needed. Holds the
 * application context given to init, which the SDK's stored-account code also reads.
 */
public class ResUtils {

    private static Context context;

    public static void init(Context context) {
        ResUtils.context = context.getApplicationContext();
    }

    /**
     * The id named name, or 0 when it does not exist or init has not run.
     */
    public static int getViewId(String name) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    static Context getContext() {
        return context;
    }
}
