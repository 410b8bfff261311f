package com.belrevex.overseas.sdk.util;

/**
 * Login type codes: -2 trial, -3 guest, 0 platform account, 1 google, 2 facebook, 5 twitter,
 * 6 recovery code (belrevexAccount).
 */
public class LoginTypeConstants {

    /**
     * Trial and guest logins carry no bound account yet, so the account screen offers binding.
     */
    public static boolean isNeedBind(int loginType) {
        return loginType == -2 || loginType == -3;
    }
}
