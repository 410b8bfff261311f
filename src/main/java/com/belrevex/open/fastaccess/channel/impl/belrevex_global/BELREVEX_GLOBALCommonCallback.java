package com.belrevex.open.fastaccess.channel.impl.belrevex_global;

import android.util.Log;

import com.belrevex.open.fastaccess.channel.callback.CommonCallback;

/**
 * Wraps any object; calls are forwarded only when it is a CommonCallback.
 */
public class BELREVEX_GLOBALCommonCallback implements CommonCallback {

    private CommonCallback mCommonCallback;

    public BELREVEX_GLOBALCommonCallback(Object o) {
        if (o instanceof CommonCallback) {
            mCommonCallback = (CommonCallback) o;
        }
    }

    @Override
    public void process(int i, boolean b, Object... objects) {
        // With no wrapped callback, results are only logged and never delivered.
        if (mCommonCallback == null) {
            Log.i("CommonCallback", "CommonCallback == null");
            Log.i("CommonCallback", "i == " + i);
            Log.i("CommonCallback", "b == " + b);
            Log.i("CommonCallback", "objects == " + objects);
        } else {
            mCommonCallback.process(i, b, objects);
        }
    }
}
