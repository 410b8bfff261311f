// Stand-in for com.twitter.sdk.android.core.TwitterException (Twitter Kit 3): a kit error.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }

    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
