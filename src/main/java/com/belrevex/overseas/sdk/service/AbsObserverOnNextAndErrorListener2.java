/*
 * Gives response listeners a default onShowMsg that passes the message to BelrevexToast, so
 * subclasses override it only to show errors some other way.
 */
package com.belrevex.overseas.sdk.service;

import android.content.Context;

import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener2;
import com.belrevex.overseas.sdk.util.BelrevexToast;

/**
 * 请求返回数据监听2
 * <p/>
 * 泛型   返回值dataT数据类型
 */
public abstract class AbsObserverOnNextAndErrorListener2<T> implements ObserverOnNextAndErrorListener2<T> {
    /*
     * 异常提示信息
     */
    @Override
    public void onShowMsg(Context context, String showMsg) {
        BelrevexToast.show(context, showMsg);
    }
}
