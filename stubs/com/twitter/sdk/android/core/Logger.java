// Stand-in for com.twitter.sdk.android.core.Logger (Twitter Kit 3): where the kit writes its log lines.
package com.twitter.sdk.android.core;

public interface Logger {
    void d(String tag, String text);
}
