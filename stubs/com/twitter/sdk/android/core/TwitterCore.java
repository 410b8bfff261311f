// Stand-in for com.twitter.sdk.android.core.TwitterCore (Twitter Kit 3): the kit's session manager and configured credentials.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static final TwitterCore INSTANCE = new TwitterCore();

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    /** The credentials given to Twitter.initialize, or null before it ran. */
    public TwitterAuthConfig getAuthConfig() {
        TwitterConfig config = Twitter.config;
        return config == null ? null : config.authConfig;
    }
}
