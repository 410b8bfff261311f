/*
 * Immutable value for a clicked push notification: the activity name, content, custom content,
 * message id and title. All fields are set once by the constructor and exposed by getters, and
 * toString quotes each text field for logging.
 */
package com.belrevex.open.fastaccess.xgpush;

/**
 * 信鸽推送，被点击的通知
 */
public class XGPushNotifactionResult {

    private final String activityName;
    private final String content;
    /**
     * Passed through exactly as given; nothing here parses it.
     */
    private final String customContent;
    /**
     * A primitive long, so the id can never be null.
     */
    private final long msgId;
    private final String title;

    public XGPushNotifactionResult(String activityName, String content, String customContent, long msgId, String title) {
        this.activityName = activityName;
        this.content = content;
        this.customContent = customContent;
        this.msgId = msgId;
        this.title = title;
    }

    @Override
    public String toString() {
        return "XGPushNotifactionResult{" +
                "activityName='" + activityName + '\'' +
                ", content='" + content + '\'' +
                ", customContent='" + customContent + '\'' +
                ", msgId=" + msgId +
                ", title='" + title + '\'' +
                '}';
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
