package com.belrevex.overseas.sdk.util;

import android.app.Activity;

import com.belrevex.overseas.sdk.model.User;

import java.io.File;

/**
 * After a trial (guest) login: shows the guest's recovery id and code, which bring the account
 * back on another device, and saves them as a PNG picture the way SaveAccountInfoUtil does.
 */
public class SaveRecoveryCodeUtil {

    public static void alertRecoveryCode(Activity activity, User user) {
        if (user == null || user.getRecovery_code() == null) {
            LogUtil.print("no recovery code to show");
            activity.finish();
            return;
        }
        String text = "Recovery ID: " + user.getRecovery_id() + "\nRecovery code: " + user.getRecovery_code();
        File file = SaveAccountInfoUtil.saveAsImage(activity, "recovery_code_" + user.getRecovery_id() + ".png", text);
        SaveAccountInfoUtil.showAndFinish(activity, "Keep your recovery code", text, file);
    }
}
