/*
 * Holds the details of one shown notification as a mutable bean with ten fields. XGReceiver fills
 * the four text fields through the constructor and the other six through setters, then passes the
 * object to the callback returned by XGUtils.getPushCallback(). toString joins all ten fields for
 * logging.
 */
package com.belrevex.open.fastaccess.xgpush;

/**
 * 信鸽推送，通知栏消息内容
 */
public class XGPushNotifactionMessage {

    /** 通知栏标题 */
    private String title;

    /** 通知栏内容 */
    private String content;

    /** 自定义内容，若有数据 */
    private String customContent;

    /** 通知栏活动 */
    private String activity;

    /**
     * The constructor does not set these six fields. The ints and msgId start at 0 and the two id
     * strings at null until their setters run, so a 0 or null here can mean "never set" rather
     * than a real value.
     */
    private int notificationActionType;
    private int pushChannel;
    private int notifactionId;
    private long msgId;
    private String templateId;
    private String traceId;

    /**
     * Takes only the four text fields. Callers must set the remaining six afterwards, as
     * XGReceiver does before forwarding.
     */
    public XGPushNotifactionMessage(String title, String content, String customContent, String activity) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.activity = activity;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not. A null title prints as
        // title='null', because string concatenation turns null into the text null.
        return "XGPushNotifactionMessage{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", customContent='" + customContent + '\'' +
                ", activity='" + activity + '\'' +
                ", notificationActionType=" + notificationActionType +
                ", pushChannel=" + pushChannel +
                ", notifactionId=" + notifactionId +
                ", msgId=" + msgId +
                ", templateId='" + templateId + '\'' +
                ", traceId='" + traceId + '\'' +
                '}';
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public void setCustomContent(String customContent) {
        this.customContent = customContent;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    public void setNotificationActionType(int notificationActionType) {
        this.notificationActionType = notificationActionType;
    }

    public int getPushChannel() {
        return pushChannel;
    }

    public void setPushChannel(int pushChannel) {
        this.pushChannel = pushChannel;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public int getNotifactionId() {
        return notifactionId;
    }

    public void setNotifactionId(int notifactionId) {
        this.notifactionId = notifactionId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }
}
