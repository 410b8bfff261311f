package com.belrevex.overseas.sdk.module.thirdpartylogins.google;

import android.app.Activity;

import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.SharedpreferencesUtil;

/**
 * Google logout. Play Games v2 has no sign-out, so the SDK forgets the saved Google session
 * instead: the next Google login goes through sign-in and the server again.
 */
public class GoogleLogout {

    private static final GoogleLogout instance = new GoogleLogout();

    public static GoogleLogout getInstance() {
        return instance;
    }

    public void logOut(Activity activity) {
        SharedpreferencesUtil sp = SharedpreferencesUtil.getInstance(activity, "thirdpartUserInfo");
        if ("google".equals(sp.getString("channel", ""))) {
            sp.save("accessToken", "");
        }
        LogUtil.print("google logout");
    }
}
