// Stand-in for com.google.android.gms.games.GamesSignInClient (Play Games Services v2): the player's sign-in.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface GamesSignInClient {

    Task<AuthenticationResult> isAuthenticated();

    /** Signs the device's player in, or ends not authenticated when sign-in is cancelled. */
    Task<AuthenticationResult> signIn();

    /** A one-time server auth code for the signed-in player; fails when nobody is signed in. */
    Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken);
}
