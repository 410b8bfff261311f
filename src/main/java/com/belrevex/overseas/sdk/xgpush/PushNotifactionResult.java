/*
 * Immutable record of a push notification shown in the bar, given to
 * PushCallback.onNotifactionMessage. Its getters return the constructor's arguments unchanged.
 */
package com.belrevex.overseas.sdk.xgpush;

/**
 * A push notification shown in the notification bar.
 */
public class PushNotifactionResult {
    private final String title;
    private final String content;
    private final String customContent;
    private final String activity;

    /**
     * All four arguments are Strings, so swapping title and content still compiles.
     */
    public PushNotifactionResult(String title, String content, String customContent, String activity) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.activity = activity;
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

    public String getActivity() {
        return activity;
    }
}
