package com.belrevex.access.open.fastaccess.channel;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.ILoginResponse;

/**
 * A channel that uses only the base class's access-server calls, so the facade can be tested
 * apart from the SDK: init succeeds once the config arrives, login checks the session set in
 * {@link #session}, pay saves the order and succeeds with its id.
 */
public class TestChannel extends AbstractChannelInterfaceImpl {
    static String[] session;

    public TestChannel(BuildPackageInfo buildPackageInfo) {
        super(buildPackageInfo);
    }

    @Override
    public void applicationInit(Context context) {
        initCallback.onInitSuccess("init success");
    }

    @Override
    public void login(Context context, Object params) {
        channelUid = session[0];
        sessionId = session[1];
        validateSid(context, new ILoginResponse() {
            @Override
            public void success(UserLoginResponse userLoginResponse) {
                loginCallback2.onLoginSuccess(userLoginResponse);
            }

            @Override
            public void fail(String msg) {
                loginCallback2.onLoginFailed(msg);
            }
        });
    }

    @Override
    public void logout(Context context, Object params) {
        loginCallback2.onLogout();
    }

    @Override
    public void pay(Context context, PayParams payParams, PayCallback callback) {
        super.pay(context, payParams, callback);
        saveCallbackInfo(context, "order-" + System.nanoTime(), payParams);
    }

    @Override
    protected void onSaveCallbackInfoSuccess(Context context, String callbackInfo, PayParams payParams) {
        payCallback.onSuccess(callbackInfo + " " + payParams.getExtendParam("payType") + " " + payParams.getExtendParam("currency"));
    }
}
