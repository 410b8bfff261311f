/*
 * Adapts an arbitrary object to CommonCallback. If the object implements CommonCallback, each
 * process call is forwarded to it unchanged; otherwise the call is only logged.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex_global;

import android.util.Log;

import com.belrevex.open.fastaccess.channel.callback.CommonCallback;

public class BELREVEX_GLOBALCommonCallback implements CommonCallback {

    private CommonCallback mCommonCallback;

    public BELREVEX_GLOBALCommonCallback(Object callback) {
        if (callback instanceof CommonCallback) {
            mCommonCallback = (CommonCallback) callback;
        }
    }

    @Override
    public void process(int code, boolean ok, Object... data) {
        if (mCommonCallback == null) {
            Log.i("CommonCallback", "CommonCallback == null");
            Log.i("CommonCallback", "code == " + code);
            Log.i("CommonCallback", "ok == " + ok);
            // data is an array, so this logs its identity rather than its elements.
            Log.i("CommonCallback", "data == " + data);
        } else {
            mCommonCallback.process(code, ok, data);
        }
    }
}
