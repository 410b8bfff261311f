/*
 * Immutable record of a tapped push notification, handed to
 * PushCallback.onNotifactionClickedResult. Every field is final, set once in the constructor and
 * returned unchanged by its getter.
 */
package com.belrevex.overseas.sdk.xgpush;

/**
 * A push notification the user tapped.
 */
public class PushNotifactionClickedResult {
    private final String activityName;
    private final String content;
    private final String customContent;
    private final long msgId;
    private final String title;

    /**
     * The argument order (activityName first, title last) differs from PushNotifactionResult's.
     * The four Strings can be swapped without a compile error, so callers must follow this order.
     */
    public PushNotifactionClickedResult(String activityName, String content, String customContent, long msgId, String title) {
        this.activityName = activityName;
        this.content = content;
        this.customContent = customContent;
        this.msgId = msgId;
        this.title = title;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }
}
