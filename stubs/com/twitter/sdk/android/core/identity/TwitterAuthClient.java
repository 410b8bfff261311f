// Stand-in for com.twitter.sdk.android.core.identity.TwitterAuthClient (Twitter Kit 3): plain sign-in of the device's stand-in Twitter account.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.security.SecureRandom;
import java.util.UUID;

public class TwitterAuthClient {

    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Signs in the account kept in preferences file "twitter_standin" ("user_id", "user_name",
     * "token", "secret", minted on first sign-in) and makes it TwitterCore's active session;
     * answers on the main looper. Fails when Twitter.initialize has not run, or with
     * "cancelled" when "cancel" is true there.
     */
    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        SharedPreferences prefs = activity.getSharedPreferences("twitter_standin", Context.MODE_PRIVATE);
        final TwitterException error = TwitterCore.getInstance().getAuthConfig() == null
                ? new TwitterException("Twitter is not initialized")
                : prefs.getBoolean("cancel", false) ? new TwitterException("cancelled") : null;
        if (error != null) {
            main.post(() -> callback.failure(error));
            return;
        }
        if (!prefs.contains("user_id")) {
            long userId = 1000000000L + Math.floorMod(new SecureRandom().nextLong(), 9000000000000000L);
            prefs.edit()
                    .putLong("user_id", userId)
                    .putString("user_name", "tw_user_" + userId % 1000000)
                    .putString("token", userId + "-" + UUID.randomUUID().toString().replace("-", ""))
                    .putString("secret", UUID.randomUUID().toString().replace("-", ""))
                    .commit();
        }
        final TwitterSession session = new TwitterSession(
                new TwitterAuthToken(prefs.getString("token", null), prefs.getString("secret", null)),
                prefs.getLong("user_id", 0), prefs.getString("user_name", null));
        main.post(() -> {
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session, null));
        });
    }

    /** Nothing to hand over: authorize starts no activity. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
