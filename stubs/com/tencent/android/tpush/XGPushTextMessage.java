// Stand-in for com.tencent.android.tpush.XGPushTextMessage (Tencent TPNS push SDK): a pushed in-app (text) message.
package com.tencent.android.tpush;

import android.content.Intent;

/**
 * Read from the broadcast's extras "title", "content" and "customContent".
 */
public class XGPushTextMessage {

    private final String title;
    private final String content;
    private final String customContent;

    XGPushTextMessage(Intent intent) {
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        customContent = intent.getStringExtra("customContent");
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

    @Override
    public String toString() {
        return "XGPushTextMessage{title=" + title + ", content=" + content + ", customContent=" + customContent + "}";
    }
}
