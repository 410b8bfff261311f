// Stand-in for com.tencent.android.tpush.XGPushRegisterResult (Tencent TPNS push SDK): outcome of a registration.
package com.tencent.android.tpush;

import android.content.Intent;

/**
 * Read from the register broadcast's extra "token".
 */
public class XGPushRegisterResult {

    private final String token;

    XGPushRegisterResult(Intent intent) {
        token = intent.getStringExtra("token");
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult{token=" + token + "}";
    }
}
