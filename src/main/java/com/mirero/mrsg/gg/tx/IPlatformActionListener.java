/*
 * Callback contract for reporting a cancel, a completion with a data map, or an error, by channel
 * and action code.
 */
package com.mirero.mrsg.gg.tx;

import java.util.HashMap;

public interface IPlatformActionListener {
    void onCancel(String channel, int action);

    void onComplete(String channel, int action, HashMap<String, Object> data);

    void onError(String channel, int action, Throwable error);
}
