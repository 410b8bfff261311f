package com.belrevex.overseas.sdk.service.base;

import android.content.Context;

/**
 * A request listener that also shows the failure message to the user.
 */
public interface ObserverOnNextAndErrorListener2<T> extends ObserverOnNextAndErrorListener<T> {

    void onShowMsg(Context context, String showMsg);
}
