// Stand-in for com.tencent.android.tpush.XGPushBaseReceiver (Tencent TPNS push SDK): the app's receiver of push events.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns a push broadcast into one call. ACTION_PUSH_MESSAGE carries a text message;
 * ACTION_FEEDBACK carries an operation result whose int extra "type" (TYPE_*) picks the call, with
 * int extra "errorCode" (0 = success) and String extras "data" and "operateName".
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";

    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_UNREGISTER = 2;
    public static final int TYPE_SET_TAG = 3;
    public static final int TYPE_DEL_TAG = 4;
    public static final int TYPE_NOTIFICATION_CLICKED = 5;
    public static final int TYPE_NOTIFICATION_SHOWED = 6;
    public static final int TYPE_SET_ACCOUNT = 7;
    public static final int TYPE_DEL_ACCOUNT = 8;
    public static final int TYPE_SET_ATTRIBUTE = 9;
    public static final int TYPE_DEL_ATTRIBUTE = 10;
    public static final int TYPE_QUERY_TAGS = 11;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent));
            return;
        }
        if (!ACTION_FEEDBACK.equals(intent.getAction())) {
            return;
        }
        int errorCode = intent.getIntExtra("errorCode", 0);
        String data = intent.getStringExtra("data");
        switch (intent.getIntExtra("type", 0)) {
            case TYPE_REGISTER:
                onRegisterResult(context, errorCode, new XGPushRegisterResult(intent));
                break;
            case TYPE_UNREGISTER:
                onUnregisterResult(context, errorCode);
                break;
            case TYPE_SET_TAG:
                onSetTagResult(context, errorCode, data);
                break;
            case TYPE_DEL_TAG:
                onDeleteTagResult(context, errorCode, data);
                break;
            case TYPE_NOTIFICATION_CLICKED:
                onNotificationClickedResult(context, new XGPushClickedResult(intent));
                break;
            case TYPE_NOTIFICATION_SHOWED:
                onNotificationShowedResult(context, new XGPushShowedResult(intent));
                break;
            case TYPE_SET_ACCOUNT:
                onSetAccountResult(context, errorCode, data);
                break;
            case TYPE_DEL_ACCOUNT:
                onDeleteAccountResult(context, errorCode, data);
                break;
            case TYPE_SET_ATTRIBUTE:
                onSetAttributeResult(context, errorCode, data);
                break;
            case TYPE_DEL_ATTRIBUTE:
                onDeleteAttributeResult(context, errorCode, data);
                break;
            case TYPE_QUERY_TAGS:
                onQueryTagsResult(context, errorCode, data, intent.getStringExtra("operateName"));
                break;
            default:
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onQueryTagsResult(Context context, int errorCode, String data, String operateName);
}
