// Stand-in for com.tencent.android.tpush.XGPushClickedResult (Tencent TPNS push SDK): a tapped notification.
package com.tencent.android.tpush;

import android.content.Intent;

/**
 * Read from the broadcast's extras "title", "content", "customContent", "activityName" and
 * "msgId" (long).
 */
public class XGPushClickedResult {

    private final String title;
    private final String content;
    private final String customContent;
    private final String activityName;
    private final long msgId;

    XGPushClickedResult(Intent intent) {
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        customContent = intent.getStringExtra("customContent");
        activityName = intent.getStringExtra("activityName");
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

    public String getActivityName() {
        return activityName;
    }

    public long getMsgId() {
        return msgId;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult{msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + ", activityName=" + activityName + "}";
    }
}
