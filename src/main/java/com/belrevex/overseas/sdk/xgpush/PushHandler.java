/*
 * Turns payloads that arrive through a Java dynamic proxy into the SDK's own result objects and
 * passes them to a PushCallback. invoke ignores the proxy and method and branches only on the
 * runtime type of the first argument. Text messages, listed notifications and clicked
 * notifications are each copied field by field into a matching result type and sent to one
 * callback method. Any other argument is only logged.
 */
package com.belrevex.overseas.sdk.xgpush;

import com.belrevex.open.fastaccess.xgpush.XGPushNotifactionMessage;
import com.belrevex.open.fastaccess.xgpush.XGPushNotifactionResult;
import com.belrevex.open.fastaccess.xgpush.XGPushTextMessage;
import com.belrevex.overseas.sdk.util.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class PushHandler implements InvocationHandler{
    PushCallback mPushCallback;

    public PushHandler(PushCallback pushCallback) {
        mPushCallback = pushCallback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // args[0] is dereferenced before any type check, so a call with no arguments or a null
        // first argument throws here.
        LogUtil.print("信鸽应推送结果:" + args[0].toString());
        if (args[0] instanceof XGPushTextMessage) {
            // 应用内消息透传
            LogUtil.print("信鸽应用内推送:" + args[0].toString());
            XGPushTextMessage xgPushTextMessage = (XGPushTextMessage) args[0];
            PushTextResult pushTextResult = new PushTextResult(
                    xgPushTextMessage.getTitle(), xgPushTextMessage.getContent(),
                    xgPushTextMessage.getCustomContent());
            mPushCallback.onTextMessage(pushTextResult);
        } else if (args[0] instanceof XGPushNotifactionMessage) {
            // 通知在通知栏被列出时回调
            LogUtil.print("信鸽推送通知:" + args[0].toString());
            XGPushNotifactionMessage xGPushNotifactionMessage = (XGPushNotifactionMessage) args[0];
            PushNotifactionResult pushNotifactionResult = new PushNotifactionResult(
                    xGPushNotifactionMessage.getTitle(),
                    xGPushNotifactionMessage.getContent(),
                    xGPushNotifactionMessage.getCustomContent(),
                    xGPushNotifactionMessage.getActivity());
            mPushCallback.onNotifactionMessage(pushNotifactionResult);
        } else if (args[0] instanceof XGPushNotifactionResult) {
            // 通知被点击后回调
            LogUtil.print("信鸽推送点击:" + args[0].toString());
            XGPushNotifactionResult tempResult = (XGPushNotifactionResult) args[0];
            PushNotifactionClickedResult pushNotifactionClickedResult = new PushNotifactionClickedResult(
                    tempResult.getActivityName(), tempResult.getContent(),
                    tempResult.getCustomContent(), tempResult.getMsgId(),
                    tempResult.getTitle());
            mPushCallback
                    .onNotifactionClickedResult(pushNotifactionClickedResult);
        } else {
            // No callback fires for unrecognised types, so they are dropped after logging.
            LogUtil.print("信鸽回调的结果:" + args[0]);
        }
        // Always returning null suits only proxied methods with void or reference return types; a
        // primitive return type would make the proxy throw NullPointerException.
        return null;
    }
}
