/*
 * Immutable record of an in-app text push, passed to PushCallback.onTextMessage, with getters that
 * return its three constructor values.
 */
package com.belrevex.overseas.sdk.xgpush;

/**
 * An in-app pass-through push message.
 */
public class PushTextResult {
    private final String title;
    private final String content;
    private final String customContent;

    /**
     * A message with no custom payload simply keeps whatever customContent was passed, null
     * included.
     */
    public PushTextResult(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
