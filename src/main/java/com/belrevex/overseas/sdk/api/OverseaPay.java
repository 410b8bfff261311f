/*
 * The pay part that the SDK's pay calls run through. It has the same shapes as IHLSdk's pay,
 * thirdPartyPay, productInfo and lifecycle calls, plus googlePay for a single store item.
 */
package com.belrevex.overseas.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belrevex.overseas.sdk.model.GoodsInfo;
import com.belrevex.overseas.sdk.model.ServerPayType;

import java.util.List;

/**
 * The SDK's pay part: Google Play, the pay screen and third-party payment pages.
 */
public interface OverseaPay {

    void init(IHLSdk sdkInstance, Activity context, LoginCallback loginCallback);

    void googlePay(Activity activity, String itemId, String extData, PayCallback payCallback);

    void pay(Activity activity, GoodsInfo info, boolean isSbox, PayCallback payCallback);

    /**
     * payType selects the server pay kind, such as ServerPayType.CASHCARD.
     */
    void thirdPartyPay(Activity activity, GoodsInfo info, String payChannel, ServerPayType payType, PayCallback payCallback);

    void productInfo(Activity activity, List<String> list, ProductCallback productCallback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onResume(Context context);

    void onDestroy(Context context);
}
