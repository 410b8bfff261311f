// Stand-in for com.google.android.gms.games.PlayGamesSdk (Play Games Services v2): records that the SDK was initialised.
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public final class PlayGamesSdk {

    /** The application context it was initialised with; null until initialize runs. */
    public static volatile Context initializedWith;

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        initializedWith = context.getApplicationContext();
        Log.i("PlayGamesSdk", "initialized for " + context.getPackageName());
    }
}
