package com.belrevex.access.open.fastaccess.channel;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;

import java.util.Map;
import java.util.TreeMap;

/**
 * A channel that uses only the base class's access-server calls, so the facade can be tested
 * apart from the SDK: init succeeds once the config arrives, pay saves the order and succeeds with its id.
 */
public class TestChannel extends AbstractChannelInterfaceImpl {
    static Map<String, String> userExtData;
    static String reportEvent;
    static TreeMap<String, String> reportParams;

    public TestChannel(BuildPackageInfo buildPackageInfo) {
        super(buildPackageInfo);
    }

    @Override
    public void applicationInit(Context context) {
        initCallback.onInitSuccess("init success");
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

    @Override
    public void setUserExtData(Context context, Map<String, String> params) {
        userExtData = params;
    }

    @Override
    public void reportData(String event, TreeMap<String, String> params) {
        reportEvent = event;
        reportParams = params;
    }
}
