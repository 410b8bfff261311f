/*
 * Validates a register form's account and password, returning false after a toast naming the first
 * failing rule. Each method checks for an empty value first, so that message takes precedence over
 * the format message.
 */
package com.belrevex.overseas.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Input checks of the register screens. Each check shows its own toast when it fails.
 */
public class BelrevexCheckUtil {

    /**
     * 6 to 20 visible ASCII characters, no spaces.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,20}$");

    public static boolean checkAccountAndToast(Context context, String account) {
        // Null and "" both count as empty.
        if (TextUtils.isEmpty(account)) {
            BelrevexToast.show(context, "Please enter an account name");
            return false;
        }
        if (!Util.checkAccount(account)) {
            BelrevexToast.show(context, "Account: 6-20 letters, digits or _, starting with a letter");
            return false;
        }
        return true;
    }

    public static boolean checkPasswordAndToast(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            BelrevexToast.show(context, "Please enter a password");
            return false;
        }
        // The range 0x21-0x7e excludes the space (0x20) and all non-ASCII characters. "abc123"
        // passes, "abc 123" fails on the space, and "abc12" fails as too short.
        if (!PASSWORD.matcher(password).matches()) {
            BelrevexToast.show(context, "Password: 6-20 characters without spaces");
            return false;
        }
        return true;
    }
}
