// Stand-in for com.twitter.sdk.android.core.TwitterConfig (Twitter Kit 3): the logger, app credentials and debug flag given to Twitter.initialize.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {

    final Logger logger;
    final TwitterAuthConfig authConfig;
    final boolean debug;

    private TwitterConfig(Logger logger, TwitterAuthConfig authConfig, boolean debug) {
        this.logger = logger;
        this.authConfig = authConfig;
        this.debug = debug;
    }

    public static class Builder {
        private Logger logger;
        private TwitterAuthConfig authConfig;
        private boolean debug;

        /**
         * The context is only checked for null; Twitter Kit's builder also keeps its application
         * context.
         */
        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(logger, authConfig, debug);
        }
    }
}
