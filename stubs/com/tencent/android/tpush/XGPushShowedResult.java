// Stand-in for com.tencent.android.tpush.XGPushShowedResult (Tencent TPNS push SDK): a notification that was shown.
package com.tencent.android.tpush;

import android.content.Intent;

/**
 * Read from the broadcast's extras "title", "content", "customContent", "activity", "traceId",
 * "templateId", the ints "notificationActionType", "pushChannel", "notifactionId" and the long
 * "msgId".
 */
public class XGPushShowedResult {

    private final String title;
    private final String content;
    private final String customContent;
    private final String activity;
    private final String traceId;
    private final String templateId;
    private final int notificationActionType;
    private final int pushChannel;
    private final int notifactionId;
    private final long msgId;

    XGPushShowedResult(Intent intent) {
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        customContent = intent.getStringExtra("customContent");
        activity = intent.getStringExtra("activity");
        traceId = intent.getStringExtra("traceId");
        templateId = intent.getStringExtra("templateId");
        notificationActionType = intent.getIntExtra("notificationActionType", 0);
        pushChannel = intent.getIntExtra("pushChannel", 0);
        notifactionId = intent.getIntExtra("notifactionId", 0);
        msgId = intent.getLongExtra("msgId", 0);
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

    public String getTraceId() {
        return traceId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    public int getPushChannel() {
        return pushChannel;
    }

    public int getNotifactionId() {
        return notifactionId;
    }

    public long getMsgId() {
        return msgId;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult{msgId=" + msgId + ", notifactionId=" + notifactionId + ", title=" + title
                + ", content=" + content + ", customContent=" + customContent + ", activity=" + activity
                + ", notificationActionType=" + notificationActionType + ", pushChannel=" + pushChannel
                + ", traceId=" + traceId + ", templateId=" + templateId + "}";
    }
}
