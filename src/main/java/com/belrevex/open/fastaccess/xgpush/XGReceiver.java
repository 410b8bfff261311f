/*
 * Receives push SDK events by overriding the SDK's base receiver and logs each handled event under
 * the accessSdk tag. For text messages, notification clicks and shown notifications, it copies the
 * SDK result into this package's own message types and hands them to XGUtils.getPushCallback().
 * Registration and unregistration only log their outcome, and the tag, account and attribute
 * results are left empty. Because getPushCallback() supplies a no-op callback when none has been
 * registered, forwarding needs no null check.
 */
package com.belrevex.open.fastaccess.xgpush;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;

public class XGReceiver extends XGPushBaseReceiver {
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {
        // An errorCode of 0 is treated as success, and only then is the token read. Any other code
        // is logged together with the whole result object.
        if (errorCode == 0) {
            Log.i("accessSdk", "注册成功, token:" + xgPushRegisterResult.getToken());
        } else {
            Log.i("accessSdk", "注册失败， 错误码:" + errorCode +"，失败原因：" + xgPushRegisterResult);
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        // Only the outcome is logged; no callback is told about unregistration.
        if (errorCode == 0) {
            Log.i("accessSdk", "反注册成功");
        } else {
            Log.i("accessSdk", "反注册失败");
        }
    }

    /**
     * The SDK's tag, account and attribute result events are ignored here. XGUtils sees tag
     * results only through the callbacks it passes to each tag call.
     */
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onTextMessage(Context context, com.tencent.android.tpush.XGPushTextMessage xgPushTextMessage) {
        Log.i("accessSdk", "XGReceiver.onTextMessage:" + xgPushTextMessage.toString());
        // The SDK's parameter type is written with its full package because this package declares
        // its own XGPushTextMessage. Only title, content and custom content are copied across.
        XGPushTextMessage message = new XGPushTextMessage(xgPushTextMessage.getTitle(), xgPushTextMessage.getContent(), xgPushTextMessage.getCustomContent());
        XGUtils.getPushCallback().onTextMessage(message);
    }

    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        Log.i("accessSdk", "XGReceiver.ClickResult:" + xgPushClickedResult.toString());
        // Arguments go in the order activity name, content, custom content, message id, then
        // title. Reordering the string arguments would silently swap fields of the same type.
        XGPushNotifactionResult notifactionResult =
                new XGPushNotifactionResult(xgPushClickedResult.getActivityName(), xgPushClickedResult.getContent(), xgPushClickedResult.getCustomContent(), xgPushClickedResult.getMsgId(), xgPushClickedResult.getTitle());
        XGUtils.getPushCallback().onNotifactionClickedResult(notifactionResult);
    }

    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        Log.i("accessSdk", "XGReceiver.Notification:" + xgPushShowedResult.toString());
        // The constructor takes only the four text fields, so the six remaining values are copied
        // with setters before the callback receives the object. Moving the callback call above the
        // setters would deliver zeros and nulls.
        XGPushNotifactionMessage xgPushNotifactionMessage = new XGPushNotifactionMessage(xgPushShowedResult.getTitle(), xgPushShowedResult.getContent(), xgPushShowedResult.getCustomContent(), xgPushShowedResult.getActivity());
        xgPushNotifactionMessage.setNotificationActionType(xgPushShowedResult.getNotificationActionType());
        xgPushNotifactionMessage.setPushChannel(xgPushShowedResult.getPushChannel());
        xgPushNotifactionMessage.setTraceId(xgPushShowedResult.getTraceId());
        xgPushNotifactionMessage.setTemplateId(xgPushShowedResult.getTemplateId());
        xgPushNotifactionMessage.setNotifactionId(xgPushShowedResult.getNotifactionId());
        xgPushNotifactionMessage.setMsgId(xgPushShowedResult.getMsgId());
        XGUtils.getPushCallback().onNotifactionMessage(xgPushNotifactionMessage);
    }

    @Override
    public void onSetAccountResult(Context context, int errorCode, String account) {

    }

    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String account) {

    }

    @Override
    public void onSetAttributeResult(Context context, int errorCode, String attribute) {

    }

    @Override
    public void onQueryTagsResult(Context context, int errorCode, String data, String operateName) {

    }

    @Override
    public void onDeleteAttributeResult(Context context, int errorCode, String attribute) {

    }
}
