// Stand-in for com.twitter.sdk.android.core.Twitter (Twitter Kit 3): keeps the kit's configuration.
package com.twitter.sdk.android.core;

public class Twitter {

    static volatile TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        if (twitterConfig.logger != null) {
            twitterConfig.logger.d("Twitter", "initialized (debug " + twitterConfig.debug + ")");
        }
    }
}
