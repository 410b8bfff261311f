// Stand-in for com.google.android.gms.games.AuthenticationResult (Play Games Services v2): the outcome of a sign-in.
package com.google.android.gms.games;

public interface AuthenticationResult {

    boolean isAuthenticated();
}
