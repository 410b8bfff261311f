/*
 * The interface a game uses to call the SDK, reached through HLSdk.getApi(). It covers login and
 * logout, lifecycle and activity-result forwarding, exit, purchases and product prices, the
 * account centre, event and BI reporting, and Facebook sharing.
 */
package com.belrevex.overseas.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.belrevex.overseas.sdk.model.GoodsInfo;
import com.belrevex.overseas.sdk.model.ServerPayType;
import com.belrevex.overseas.sdk.module.facebookshare.FaceBookShare;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The SDK API that the channel layer calls through HLSdk.getApi().
 */
public interface IHLSdk {

    void login(Activity activity);

    void logout(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onDestroy(Context context);

    void onPause(Context context);

    void onResume(Context context);

    void onConfigurationChanged(Context context, Configuration newConfig);

    void exit(Activity activity, ExitCallback exitCallback);

    void pay(Activity activity, GoodsInfo goodsInfo, boolean isSupportStore, PayCallback payCallback);

    /**
     * AgentActivity calls this with the current order, the chosen channel's value and
     * ServerPayType.CASHCARD. On onSuccess that activity answers 1001; on onFail it shows msg in a
     * toast and answers 1002.
     */
    void thirdPartyPay(Activity activity, GoodsInfo goodsInfo, String payChannel, ServerPayType payType, PayCallback payCallback);

    void productInfo(Activity activity, List<String> productIds, ProductCallback productCallback);

    /**
     * MyWindowManager calls this when the float icon is released after a touch that never left the
     * touch slop.
     */
    void accountManage();

    void setUserExtData(Activity activity, Map<String, String> userExtData);

    void reportData(String event, TreeMap<String, String> params);

    void supportThirdPayShorttermOrCashcard(Context context, ThirdPayCallback callback);

    void FacebookShareImage(FaceBookShare faceBookShare, FacebookShareCallback callback);

    void FacebookShareLink(FaceBookShare faceBookShare, FacebookShareCallback callback);

    void FacebookShareVideo(FaceBookShare faceBookShare, FacebookShareCallback callback);

    void sendBIData(Context context, String event, String json, SendBICallback callback);

    Activity getGameActivity();
}
