// Stand-in for com.tencent.android.tpns.mqtt.util.Strings (Tencent TPNS push SDK, internal helper): string checks.
package com.tencent.android.tpns.mqtt.util;

/**
 * String helper.
 */
public class Strings {

    /** True for null or "". */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
