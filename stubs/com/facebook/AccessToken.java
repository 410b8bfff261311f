// Stand-in for com.facebook.AccessToken (Facebook SDK core): a token minted by the stand-in sign-in for one device account.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Also carries the account's name and email, which the stand-in Graph API answers from.
 */
public final class AccessToken {

    private static volatile AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    final String name;
    final String email;

    public AccessToken(String token, String userId, Collection<String> permissions, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    /** The signed-in token, or null when signed out. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + " permissions:" + permissions + "}";
    }
}
