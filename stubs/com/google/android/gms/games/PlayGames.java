// Stand-in for com.google.android.gms.games.PlayGames (Play Games Services v2): the sign-in and players clients.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * The device's player lives in the preferences file "playgames_standin": "player_id" (else "g"
 * and random digits, then kept), "name" (default made from the id) and "signed_in"; "cancel" true
 * makes every sign-in end not authenticated. Answers are completed tasks, whose listeners run on
 * the main looper.
 */
public final class PlayGames {

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        final SharedPreferences prefs = prefs(activity);
        return new GamesSignInClient() {
            @Override
            public Task<AuthenticationResult> isAuthenticated() {
                return result(prefs.getBoolean("signed_in", false));
            }

            @Override
            public Task<AuthenticationResult> signIn() {
                // Unlike Play Games, no sign-in screen is shown: the player is signed in at once
                // unless the "cancel" flag is set.
                if (prefs.getBoolean("cancel", false)) {
                    return result(false);
                }
                playerId(prefs);
                prefs.edit().putBoolean("signed_in", true).commit();
                return result(true);
            }

            @Override
            public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
                if (!prefs.getBoolean("signed_in", false)) {
                    return Tasks.forException(new IllegalStateException("Sign-in required"));
                }
                // Both arguments are ignored here: the code is random, whereas Play Games issues a
                // code for the given server client id.
                return Tasks.forResult("4/" + UUID.randomUUID().toString().replace("-", ""));
            }
        };
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        final SharedPreferences prefs = prefs(activity);
        return () -> {
            if (!prefs.getBoolean("signed_in", false)) {
                return Tasks.forException(new IllegalStateException("Sign-in required"));
            }
            final String id = playerId(prefs);
            final String name = prefs.getString("name", "Player " + id);
            return Tasks.forResult(new Player() {
                @Override
                public String getPlayerId() {
                    return id;
                }

                @Override
                public String getDisplayName() {
                    return name;
                }
            });
        };
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("playgames_standin", Context.MODE_PRIVATE);
    }

    private static Task<AuthenticationResult> result(final boolean authenticated) {
        return Tasks.<AuthenticationResult>forResult(() -> authenticated);
    }

    private static String playerId(SharedPreferences prefs) {
        String id = prefs.getString("player_id", null);
        if (id == null) {
            id = "g" + (100000000000L + Math.floorMod(new SecureRandom().nextLong(), 900000000000L));
            prefs.edit().putString("player_id", id).commit();
        }
        return id;
    }
}
