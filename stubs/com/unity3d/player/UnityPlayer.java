// Stand-in for com.unity3d.player.UnityPlayer (Unity engine): the current activity and the Java-to-C# message call.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the activity that hosts the game and records every message sent to the (absent) C# side.
 */
public class UnityPlayer {

    /** Set by UnityPlayerActivity.onCreate. */
    public static Activity currentActivity;

    /** Every message sent, as printed: "UnitySendMessage obj.method msg". */
    public static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Prints one line per message and keeps it in MESSAGES.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = "UnitySendMessage " + gameObject + "." + method + " " + message;
        MESSAGES.add(line);
        System.out.println(line);
    }
}
