/*
 * Routes the SDK's purchase requests to three paths: Google Play through GooglePayImp, the SDK's
 * own PayActivity, or a server-registered third-party order opened in the AppCoins wallet or an
 * in-app web view. getInstance keeps one instance for as long as its activity lives. pay and
 * thirdPartyPay both fill the shared OrderInfo singleton before acting, so each call overwrites
 * the previous order's fields. The Google Play helper is dropped by onDestroy and rebuilt lazily
 * by googlePay and productInfo, while onResume only uses it if it still exists.
 */
package com.belrevex.overseas.sdk.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.activity.PayActivity;
import com.belrevex.overseas.sdk.activity.WebViewPurchaseActitivy;
import com.belrevex.overseas.sdk.api.IHLSdk;
import com.belrevex.overseas.sdk.api.LoginCallback;
import com.belrevex.overseas.sdk.api.OverseaPay;
import com.belrevex.overseas.sdk.api.PayCallback;
import com.belrevex.overseas.sdk.api.ProductCallback;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.GoodsInfo;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.ServerPayType;
import com.belrevex.overseas.sdk.module.googlepay.GooglePayImp;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.Util;

import java.util.List;
import java.util.Map;

public class OverseaPayImp implements OverseaPay {

    private LoginCallback loginCallback;
    private final IHLSdk sdk;
    private final Activity activity;
    /**
     * Created by the constructor, set to null by onDestroy, and recreated on demand by googlePay
     * and productInfo.
     */
    private GooglePayImp googlePay;

    /**
     * Request code for the wallet view intent started by thirdPartyPay.
     */
    private static final int CATAPPULT_REQUEST_CODE = 191919;

    private OverseaPayImp(Activity activity, IHLSdk sdk){
        this.sdk = sdk;
        this.activity = activity;
        googlePay = new GooglePayImp(activity);
    }

    private static OverseaPayImp imp;
    /**
     * The first call fixes the activity and sdk until that activity is destroyed. Later arguments
     * are ignored until then.
     */
    public static OverseaPayImp getInstance(Activity activity, IHLSdk sdk) {
        // A new instance is built only when none exists or its activity is destroyed. A live
        // instance keeps its original activity and sdk.
        if (imp == null || imp.activity.isDestroyed()) {
            imp = new OverseaPayImp(activity, sdk);
        }
        return  imp;
    }

    @Override
    public void init(IHLSdk sdkInstance, Activity context,
                     LoginCallback loginCallback) {
        this.loginCallback = loginCallback;

    }

    @Override
    public void googlePay(Activity activity, final String itemId, final String extData, final PayCallback payCallback) {
        if (googlePay == null) { // released at onDestroy: made again for the calling activity
            googlePay = new GooglePayImp(activity);
        }
        googlePay.process(activity, itemId, extData, payCallback);
    }

    @Override
    public void pay(final Activity activity, GoodsInfo info, boolean isSbox, PayCallback payCallback) {

        // The callback goes through a static field of PayActivity, since it can't travel in the
        // intent. Each call replaces the one stored by the previous call.
        PayActivity.payCallback = payCallback;

        Intent intent = new Intent(activity, PayActivity.class);
        Bundle bundle = new Bundle();
        // The current orientation is passed to PayActivity under "landscape".
        boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        bundle.putBoolean("landscape", isLandscape);

        // OrderInfo is shared state: every field below is overwritten, except the callback URL,
        // which keeps its earlier value when the new one is empty.
        OrderInfo orderInfo = OrderInfo.getInstance();
        if (!TextUtils.isEmpty(info.getCallbackUrl())) {
            orderInfo.setCallbackUrl(info.getCallbackUrl());
        }
        // The order id starts out as the caller's ext info; only thirdPartyPay later replaces it
        // with a server order id.
        orderInfo.setOrderId(info.getExtInfo());
        orderInfo.setItemId(info.getItemId());
        orderInfo.setItemName(info.getItemName());
        orderInfo.setItemAmount(info.getItemAmount());
        orderInfo.setCurrencyCode(info.getCurrencyCode());
        orderInfo.setExtInfo(info.getExtInfo());
        // isSandBox must be a numeric string in the third-party info. A missing or non-numeric
        // value makes Integer.valueOf throw, and a non-String value fails the cast.
        orderInfo.setSanbox(Integer.valueOf((String) BuildPackageInfo.getInstance().getThirdInfo().get("isSandBox")));
        orderInfo.setChannelId(BuildPackageInfo.getInstance().getChannelId());
        // An empty zone or server in the goods info falls back to the SDK's current values.
        orderInfo.setZoneId(TextUtils.isEmpty(info.getZoneId()) ? HLSdk.getZoneId() : info.getZoneId());
        orderInfo.setServerId(TextUtils.isEmpty(info.getServerId()) ? HLSdk.getServerId() : info.getServerId());
        orderInfo.setPayType(info.getPayType());

        // A switch on a null pay type throws NullPointerException. Types other than "wallet" and
        // "cashcard" leave payActivityModel unset.
        switch (orderInfo.getPayType()) {
            case "wallet":
                bundle.putString("payActivityModel", PayActivity.PAYACTIVITY_MODEL_WALLET);
                break;
            case "cashcard":
                bundle.putString("payActivityModel", PayActivity.PAYACTIVITY_MODEL_CASHCARD);
                break;
            default:
                break;
        }

        intent.putExtras(bundle);
        activity.startActivity(intent);

    }

    @Override
    public void thirdPartyPay(Activity activity, GoodsInfo info, final String payChannel, ServerPayType payType, final PayCallback payCallback) {

        // Fills OrderInfo the same way as pay, plus the channel and a pay type taken from
        // ServerPayType.
        OrderInfo orderInfo = OrderInfo.getInstance();
        if (!TextUtils.isEmpty(info.getCallbackUrl())) {
            orderInfo.setCallbackUrl(info.getCallbackUrl());
        }
        orderInfo.setOrderId(info.getExtInfo());
        orderInfo.setItemId(info.getItemId());
        orderInfo.setItemName(info.getItemName());
        orderInfo.setItemAmount(info.getItemAmount());
        orderInfo.setCurrencyCode(info.getCurrencyCode());
        orderInfo.setExtInfo(info.getExtInfo());
        orderInfo.setSanbox(Integer.valueOf((String) BuildPackageInfo.getInstance().getThirdInfo().get("isSandBox")));
        orderInfo.setChannelId(BuildPackageInfo.getInstance().getChannelId());
        orderInfo.setZoneId(TextUtils.isEmpty(info.getZoneId()) ? HLSdk.getZoneId() : info.getZoneId());
        orderInfo.setServerId(TextUtils.isEmpty(info.getServerId()) ? HLSdk.getServerId() : info.getServerId());
        orderInfo.setChannel(payChannel);
        orderInfo.setPayType(payType.getType());
        if (!TextUtils.isEmpty(info.getCallbackUrl())) {
            orderInfo.setCallbackUrl(info.getCallbackUrl());
        }

        // The server registers the order; its reply map decides which path is launched.
        BelrevexHttpMethods.getInstance().payOrderRegist(activity, orderInfo, new ObserverOnNextAndErrorListener<Map<String, String>>() {
            @Override
            public void onNext(Map<String, String> result) {
                // A reply without an order id goes through this listener's own onError, so the
                // callback receives "Order regist fail." rather than this message.
                String orderId = result.get("orderId");
                if (TextUtils.isEmpty(orderId)) {
                    onError(new BelrevexException(-1, new RuntimeException("order invalidation , Please Try Again")));
                    return;
                }

                if (result != null && result.containsKey("purchaseUrl")) {
                    String purchaseUrl = result.get("purchaseUrl");

                    // Opens the purchase URL as a view intent, pinned to the AppCoins wallet when
                    // it is installed and otherwise left to any handler. A launch error is logged
                    // and reported to the callback as a failure.
                    if (payChannel.equals("catappult")) {
                        try {
                            Intent catappultIntent = new Intent(Intent.ACTION_VIEW);
                            catappultIntent.setData(Uri.parse(purchaseUrl));
                            if (isWalletInstalled(activity.getApplicationContext())) {
                                catappultIntent.setPackage("com.appcoins.wallet");
                            }
                            activity.startActivityForResult(catappultIntent, CATAPPULT_REQUEST_CODE);
                        } catch (Exception e) {
                            Log.e("access", "catappult pay exception:" + e.getMessage());
                            if (payCallback != null) {
                                payCallback.onFail("catappult pay exception:" + e.getMessage());
                            }
                        }
                        // The return skips the order id update below, so for this channel
                        // OrderInfo keeps the ext info as its order id.
                        return;
                    } else {
                        // All other channels load the purchase URL in the web view activity under
                        // request code 1000.
                        Intent intentPurchase = new Intent(activity, WebViewPurchaseActitivy.class);
                        intentPurchase.putExtra("purchaseUrl", purchaseUrl);
                        activity.startActivityForResult(intentPurchase, 1000);
                    }
                } else {
                    // Without a purchase URL a missing callback ends processing here. With a
                    // callback, the failure is reported and the server order id is still stored
                    // and logged below.
                    if (payCallback == null) {
                        Log.i("BelrevexPAY", "支付回调接口为空，请检查回调");
                        return;
                    } else {
                        payCallback.onFail("No purchase url");
                    }
                }
                // Reached only on the web view path or after a "No purchase url" failure.
                OrderInfo.getInstance().setOrderId(orderId);
                Util.logMap(result);
            }
            @Override
            public void onError(BelrevexException exception) {
                Log.i("payOrderRegist", "BelrevexException == " + exception.toString());
                // Registration errors reach the caller only as the fixed message; the exception
                // itself is only logged.
                if (payCallback == null) {
                    Log.i("BelrevexPAY", "支付回调接口为空，请检查回调");
                } else {
                    payCallback.onFail("Order regist fail.");
                }
            }
        });
    }

    @Override
    public void productInfo(Activity activity, List<String> list, ProductCallback productCallback) {
        if (googlePay == null) { // released at onDestroy: made again for the calling activity
            googlePay = new GooglePayImp(activity);
        }
        googlePay.getProductInfo(activity, list, productCallback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        // Results are only logged; none are passed on to Google Play or to a callback.
        if (googlePay != null) {
            LogUtil.print("googlePay != null");
        }

    }

    @Override
    public void onResume(Context context) {
        // Purchases are queried with the activity held by this instance, not the context passed
        // in.
        if (googlePay != null) {
            LogUtil.print("googlePay != null");
            googlePay.queryPurchases(activity);
        }
    }

    @Override
    public void onDestroy(Context context) {

        if (googlePay != null && googlePay != null) {
            // onResume skips Google Play from now on for this instance; a later pay or product
            // query makes it again, and the next getInstance, with the activity destroyed, makes
            // a new instance.
            googlePay = null;
        }

    }

    // Builds a view intent for the url, preferring the Aptoide store, otherwise the AppCoins wallet.
    private Intent buildTargetIntent(Context ctx, String url) {
        // The loop stops at the first Aptoide match. A wallet match sets the package but keeps
        // looping, so a later Aptoide entry still replaces it. Example: [wallet, aptoide] and
        // [aptoide, wallet] both give Aptoide.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        PackageManager packageManager = ctx.getApplicationContext().getPackageManager();
        List<ResolveInfo> targetActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo pkg : targetActivities) {
            if (pkg.activityInfo.packageName.equals("cm.aptoide.pt")) {
                intent.setPackage(pkg.activityInfo.packageName);
                break;
            }
            if (pkg.activityInfo.packageName.equals("com.appcoins.wallet")) {
                intent.setPackage(pkg.activityInfo.packageName);
            }
        }
        return intent;
    }

    //Method to verify if the wallet is installed.
    private Boolean isWalletInstalled(Context context) {
        // False when nothing resolves a bare view intent, without checking for the wallet.
        // Otherwise true only when the wallet package info can be read.
        PackageManager packageManager = context.getPackageManager();
        Boolean walletAvailable = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        ComponentName componentName = intent.resolveActivity(packageManager);
        if (componentName != null) {
            try {
                packageManager.getPackageInfo("com.appcoins.wallet", PackageManager.GET_ACTIVITIES);
                walletAvailable = true;
            } catch (PackageManager.NameNotFoundException e) {
                walletAvailable = false;
            }
        }
        return walletAvailable;
    }
}
