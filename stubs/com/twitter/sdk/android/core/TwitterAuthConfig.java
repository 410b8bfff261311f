// Stand-in for com.twitter.sdk.android.core.TwitterAuthConfig (Twitter Kit 3): the app's consumer key and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null) {
            throw new IllegalArgumentException("Consumer key and secret must not be null");
        }
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
