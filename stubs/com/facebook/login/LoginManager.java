// Stand-in for com.facebook.login.LoginManager (Facebook SDK login): plain sign-in of the device's stand-in Facebook account, login status and logout.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.UUID;

/**
 * The account lives in the preferences file "facebook_standin": "user_id" (else the manifest
 * meta-data "facebook_standin.user_id", else "fb-" and random digits, then kept), "name" and
 * "email" (defaults made from the id); "cancel" true makes every sign-in end cancelled.
 * Answers arrive on the main looper.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** onCompleted with the signed-in token, or onFailure when signed out. */
    public void retrieveLoginStatus(Context context, final LoginStatusCallback statusCallback) {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        main.post(() -> {
            if (token != null) {
                statusCallback.onCompleted(token);
            } else {
                statusCallback.onFailure();
            }
        });
    }

    /** The callback that receives the result of the next sign-in. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> facebookCallback) {
        if (callbackManager == null) {
            throw new FacebookException("Use a CallbackManager from CallbackManager.Factory.create()");
        }
        this.callback = facebookCallback;
    }

    /** Signs the account in with the asked permissions (a fresh token), or cancels on request. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        SharedPreferences prefs = activity.getSharedPreferences("facebook_standin", Context.MODE_PRIVATE);
        if (prefs.getBoolean("cancel", false)) {
            main.post(() -> {
                if (callback != null) {
                    callback.onCancel();
                }
            });
            return;
        }
        String userId = accountId(activity, prefs);
        final AccessToken token = new AccessToken(
                "EAA" + UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", ""),
                userId, permissions,
                prefs.getString("name", "Facebook User " + userId),
                prefs.getString("email", userId + "@example.com"));
        main.post(() -> {
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) {
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static String accountId(Context context, SharedPreferences prefs) {
        String id = prefs.getString("user_id", null);
        if (id == null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                id = info.metaData == null ? null : info.metaData.getString("facebook_standin.user_id");
            } catch (PackageManager.NameNotFoundException e) {
                id = null;
            }
            if (id == null) {
                id = "fb-" + (100000000000L + Math.floorMod(new SecureRandom().nextLong(), 900000000000L));
            }
            prefs.edit().putString("user_id", id).commit();
        }
        return id;
    }
}
