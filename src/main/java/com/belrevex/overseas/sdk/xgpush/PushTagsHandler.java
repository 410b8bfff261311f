/*
 * Passes a tag-query callback from a dynamic proxy to a PushTagsCallback as the string form of the
 * first argument, whatever method was invoked.
 */
package com.belrevex.overseas.sdk.xgpush;

import com.belrevex.overseas.sdk.util.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class PushTagsHandler implements InvocationHandler {
    PushTagsCallback mPushTagsCallback;
    public PushTagsHandler(PushTagsCallback callback){
        mPushTagsCallback = callback;
    }
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        LogUtil.print("信鸽标签查询:"+args[0].toString());
        // A null or missing first argument throws before the callback runs.
        mPushTagsCallback.onTagsResult(args[0].toString());
        return null;
    }
}
