/*
 * Runs one-time Play Billing purchases for the SDK and confirms each one with the server. process
 * saves the item id and callback in shared static fields and resends stored unconfirmed orders.
 * googleActionPayNew then registers an order with the server and, once an order id comes back,
 * launches the billing flow with product details that getProductInfo must already have cached.
 * Play calls onPurchasesUpdated, which passes each purchase to newHandlePurchase; that method
 * consumes it, records it as unconfirmed, sends it to the server, and removes the record when the
 * server accepts it. getClient builds the shared client on first use and sets canPay once a
 * connection is up, and most steps check that flag first.
 */
package com.belrevex.overseas.sdk.module.googlepay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.api.PayCallback;
import com.belrevex.overseas.sdk.api.ProductCallback;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.PayProduct;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.LogUtil;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Wraps one Play Billing client for one-time products. The client, the ready flag, the product
 * details, the pay callback, the item id, the callback info and the failed orders are static, so
 * all instances (the SDK's and each one PayActivity builds) share them. Each purchase is
 * consumed, then confirmed with the server. Unconfirmed purchases stay in the order file and are
 * resent on the next process call.
 */
public class GooglePayImp implements PurchasesUpdatedListener {

    /**
     * Built once, by the first instance whose getClient runs, with that instance as the purchase
     * listener, so onPurchasesUpdated runs on that instance and uses its activity field.
     */
    private static BillingClient billingClient = null;

    /**
     * Set true only when setup finishes with OK, and set false only when the retries run out;
     * while it is false, getProductInfo, newHandlePurchase and the billing launch all refuse to
     * run.
     */
    private static boolean canPay = false;

    /**
     * Filled by getProductInfoNew with each returned product, keyed by its product id;
     * googleActionPayNew reads it and fails when the id is missing.
     */
    private static Map<String, ProductDetails> mProductInfoList = new HashMap<>();

    /**
     * Holds the callback from the latest process call; purchase results and server confirmation
     * results report to it.
     */
    static PayCallback payCallback = null;

    /**
     * Set by process and, when no order id is known, overwritten from the purchase JSON's
     * productId; confirmation results reach payCallback only for purchases that contain this id.
     */
    static String itemId;
    /**
     * Server order id from payOrderRegist; it is the first field of a stored unconfirmed order and
     * is sent with the purchase to googleSurePay.
     */
    static String mCallbackInfo = null;

    /**
     * Entries have the form orderId||originalJson||signature, which tryFixFailedOrder splits and
     * newHandlePurchase rebuilds to remove an entry after success.
     */
    static Vector<String> failedOrder = null;

    /**
     * Used to launch the billing flow, to post billing callbacks to the UI thread, and as the
     * context when resending stored orders.
     */
    Activity activity = null;

    public GooglePayImp(Activity act) {
        // The order file lives in the app's external files directory and its name includes the
        // package name, so each app keeps its own list.
        orderFilePath = act.getExternalFilesDir("").getAbsolutePath() + "/order_file_"
                + act.getApplicationContext().getPackageName() + ".dll";

        // Reloaded by each new instance. Entries are removed in memory and rewritten to this file.
        failedOrder = OrderManager.readFailedOrderArgs(orderFilePath);

        activity = act;

        // Starts connecting with five retries; setup is asynchronous, so canPay may still be false
        // when the constructor returns.
        getClient(act, 5);

    }

    /**
     * Receives the results of launched billing flows. With OK and a non-null list, each purchase
     * is consumed and confirmed. ITEM_ALREADY_OWNED makes queryPurchases pick up the owned,
     * unconsumed purchase so it is consumed and confirmed too, with no fail callback here. Other
     * codes report failure.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {


        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // 消耗
                handlePurchase(activity, purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            if (payCallback != null) {
                payCallback.onFail("USER_CANCELED");
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            queryPurchases(activity);
        } else {
            // Handle any other error codes.
            if (payCallback != null) {
                payCallback.onFail("pay err code:" + billingResult.getResponseCode());
            }
        }
    }


    /**
     * Returns the shared client, building it if needed, and starts a connection whenever canPay is
     * false. A failed setup and a disconnect both call back in with one less retry, so
     * getClient(ctx, 5) makes up to six connection attempts: counts 5, 4, 3, 2, 1 and 0, and a
     * failure on the last one sets canPay false. Returns null only when no client exists and
     * context is null.
     */
    private BillingClient getClient(final Context context, int connectionRetries) {

        if (billingClient == null) {
            if (context == null) {
                return null;
            }

            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }

        // Once canPay is true, later calls return the client without starting another connection.
        if(!canPay){
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.
                        canPay = true;
                    }else{
                        // A failed setup goes through the same retry path as a dropped connection.
                        onBillingServiceDisconnected();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {

                    if (connectionRetries > 0) {
                        getClient(context, connectionRetries - 1);
                    } else {
                        canPay = false;
                    }
                }
            });
        }

        return billingClient;
    }



    /**
     * Set in the constructor and used for every write of the unconfirmed-order list.
     */
    String orderFilePath = null;

    /**
     * Starts one purchase of itemId. All four arguments are required; a missing one fails with a
     * message that carries canPay, or fails silently when pcb itself is null.
     */
    public void process(final Context context, final String itemId, final String extData, PayCallback pcb) {


        if (TextUtils.isEmpty(itemId) || context == null || TextUtils.isEmpty(extData) || pcb == null) {
            if (pcb != null) {
                pcb.onFail("empty canPay:" + canPay);
            }
            return;
        }

        // Both fields are static, so a purchase started from another instance replaces them.
        this.itemId = itemId;
        payCallback = pcb;

        // Earlier unconfirmed orders are resent first; the resends run asynchronously and do not
        // delay the new purchase.
        tryFixFailedOrder();

        googleActionPayNew(context, itemId);

    }


    /**
     * Needs details cached by getProductInfo. The order is registered first, and only an order id
     * from the server leads to the Play purchase screen, so a server failure never starts a Play
     * payment.
     */
    private void googleActionPayNew(final Context context, final String itemId) {

        final ProductDetails productDetails = mProductInfoList.get(itemId);
        // On a cache miss this attempt fails at once and the details are requested without a
        // callback, so a later attempt with the same id can succeed once they arrive.
        if (productDetails == null) {
            payCallback.onFail("ProductDetails is not exist");
            // 重新请求商品
            ArrayList<String> productIds = new ArrayList<>();
            productIds.add(itemId);
            getProductInfo(context, productIds, null);
            return;
        }

        ProductDetails.OneTimePurchaseOfferDetails details = productDetails.getOneTimePurchaseOfferDetails();
        OrderInfo orderInfo= OrderInfo.getInstance();
        // Micros divided by 10000 give hundredths of the currency unit: 1,990,000 micros (1.99)
        // become 199.
        orderInfo.setItemAmount(details.getPriceAmountMicros()/10000);
        orderInfo.setCurrencyCode(details.getPriceCurrencyCode());
        LogUtil.print("orderInfo:" + orderInfo.toString());
        BelrevexHttpMethods.getInstance().payOrderRegist(context, orderInfo, new ObserverOnNextAndErrorListener<Map<String, String>>() {
            @Override
            public void onNext(Map<String, String> map) {
                String order = map.get("orderId");
                LogUtil.print("order == " + order);
                // Stored under the item id so newHandlePurchase can find the order id from the
                // purchase's productId when mCallbackInfo is not set, such as for a purchase found
                // by queryPurchases after a restart.
                SpUtils.getInstace(context).save(itemId, order);
                // An empty id goes to onError with code -1, which reports "BelrevexException ==
                // ...".
                if(TextUtils.isEmpty(order)) {
                    onError(new BelrevexException(-1, new RuntimeException("order invalidation , Please Try Again")));
                    return;
                }
                GooglePayImp.mCallbackInfo = order;
                // Optional reporting hook: sends open_purchase with the item id held by OrderInfo.
                if (HLSdk.userExtReporter != null) {
                    TreeMap<String, String> params = new TreeMap<>();
                    params.put("itemId",OrderInfo.getInstance().getItemId());
                    HLSdk.userExtReporter.report("open_purchase", params);
                }

                BillingFlowParams.ProductDetailsParams productDetailsParams =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build();

                List<BillingFlowParams.ProductDetailsParams> paramslist = new ArrayList<>();
                paramslist.add(productDetailsParams);
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(paramslist)
                        .build();

                // Connection setup is asynchronous, so if canPay is false here this attempt fails
                // with "BillingClient init fail", while getClient may still reconnect for later
                // calls.
                BillingClient billingClient = getClient(context, 3);
                if (canPay && billingClient != null) {
                    // Launched on the stored activity, not on the context argument. A non-OK code
                    // means the screen never opened; the purchase result itself arrives later in
                    // onPurchasesUpdated.
                    BillingResult billingResult = GooglePayImp.billingClient.launchBillingFlow(activity, billingFlowParams);
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode != BillingClient.BillingResponseCode.OK) {

                        // An already owned item is queried and confirmed, yet this attempt still
                        // reports failure.
                        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            // 重新查询
                            queryPurchases(context);
                        }

                        // 如果交易没有成功的回调
                        if (payCallback != null) {
                            payCallback.onFail("pay err code:" + responseCode);
                        }
                    }
                } else {
                    if (payCallback != null) {
                        payCallback.onFail("BillingClient init fail");
                    }
                }
            }

            @Override
            public void onError(BelrevexException e) {
                Log.i("accesss", "payOrderRegist BelrevexException == " + e.toString());
                // Code -2 is reported as "close"; other errors are reported with the exception
                // text.
                if (e.getCode() == -2) {
                    if(payCallback != null) {
                        payCallback.onFail("close");
                    }
                }else {
                    if(payCallback != null) {
                        payCallback.onFail("BelrevexException == " + e.toString());
                    }
                }
            }
        });
        }

        // 获取商品详情
        public void getProductInfo(Context context, List<String> productIds, final ProductCallback productCallback) {

            // Fails if the connection has never come up, or if no ids are given.
            if(!canPay || productIds == null || productIds.isEmpty()){
                if(productCallback != null) {
                    productCallback.onFail("empty canPay:" + canPay);
                }
                return;
            }
            BillingClient billingClient = getClient(context, 3);
            if(billingClient != null){
                if (billingClient.isReady() ) {

                    // Details are queried only when this check does not return
                    // FEATURE_NOT_SUPPORTED; in that case, or when the client is not ready,
                    // productCallback is not called at all.
                    final int code = billingClient.isFeatureSupported("bbb").getResponseCode();
                    if(code != BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED){
                        getProductInfoNew(billingClient, context, productIds, productCallback);
                    }

                }  else {
                    LogUtil.e("billingClient.isReady is false,google pay service not applicable!");
                }
            }else{
                if(productCallback != null) {
                    productCallback.onFail("BillingClient init fail");
                }
            }
    }

    /**
     * Queries every id as an in-app product in a single request.
     */
    private void getProductInfoNew(final BillingClient billingClient , final Context context, List<String> productIds, final ProductCallback productCallback) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for(String id : productIds) {
            QueryProductDetailsParams.Product item = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            productList.add(item);
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {

                        // Results are handled on the UI thread, so the cache and the callbacks are
                        // updated there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                        (list != null)) {
                                    List<PayProduct> infoList = new ArrayList<>();
                                    for (ProductDetails productDetails : list) {
                                        PayProduct payProduct = new PayProduct();
                                        payProduct.setItemId(productDetails.getProductId());
                                        ProductDetails.OneTimePurchaseOfferDetails details = productDetails.getOneTimePurchaseOfferDetails();
                                        // The price is given in hundredths as a string: 4,990,000
                                        // micros become 499, and because the division is integer,
                                        // 1,234,567 micros give 123.
                                        payProduct.setPrice(String.valueOf(Math.round(details.getPriceAmountMicros()/10000)));
                                        payProduct.setPriceLocal(details.getPriceCurrencyCode());
                                        payProduct.setPriceTag(details.getFormattedPrice());
                                        infoList.add(payProduct);
                                        // Cached for googleActionPayNew; a later query for the
                                        // same id replaces the entry.
                                        mProductInfoList.put(productDetails.getProductId(), productDetails);
                                    }

                                    // 调用回调方法
                                    if (productCallback != null) {
                                        productCallback.onProductInfo(infoList);
                                    }
                                } else {
                                    // 处理错误
                                    if(productCallback != null) {
                                        productCallback.onFail("getSkuDetailsResponse code:" + billingResult.getResponseCode());
                                    }
                                }
                            }
                        });

                    }
                }
        );
    }


    /**
     * Logs the purchase, then consumes and confirms it; shared by onPurchasesUpdated and
     * queryPurchases.
     */
    private void handlePurchase(final Context context, final Purchase purchase) {


        LogUtil.logEvent( "handlePurchase:"+purchase.toString());

        newHandlePurchase(context, purchase);

    }

    /**
     * Consumes the purchase so the item can be bought again, then confirms it with the server.
     * Without a connected client (canPay false) nothing happens, and the purchase stays unconsumed
     * for a later queryPurchases.
     */
    private void newHandlePurchase(final Context context, final Purchase purchase) {

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        // Uses three retries if a reconnect is needed, but the check below reads canPay at once.
        BillingClient billingClient = getClient(context, 3);
        if(billingClient != null && canPay) {
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    // On a failed consume nothing is recorded or sent; the unconsumed purchase can
                    // be returned again by queryPurchases.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        return;
                    }

                    activity.runOnUiThread(() -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            // No order id is known in this process, as after a restart. itemId is
                            // taken from the purchase's productId and the order id from
                            // preferences, falling back to "unknown"; a JSON error leaves both
                            // unchanged.
                            if (mCallbackInfo == null) {
                                try {
                                    String orignalJson = purchase.getOriginalJson();
                                    JSONObject ojson = new JSONObject(orignalJson);
                                    itemId = ojson.optString("productId");
                                    mCallbackInfo = SpUtils.getInstace(context).getString(itemId, "unknown");
                                } catch (Exception e) {
                                    LogUtil.e("order json exception:" + e.getMessage());
                                }
                            }
                            // Recorded through OrderManager before the server call, so a failed or
                            // interrupted confirmation can be resent by tryFixFailedOrder on the
                            // next process call.
                            OrderManager.saveFailedOrderArgs(orderFilePath, mCallbackInfo, purchase.getOriginalJson(), purchase.getSignature(), failedOrder);
                            try {
                                // The purchase JSON and signature are URL-encoded as UTF-8; any
                                // exception from this call is only logged below.
                                BelrevexHttpMethods.getInstance().googleSurePay(context, "google", mCallbackInfo,
                                        URLEncoder.encode(purchase.getOriginalJson(), "UTF-8"),
                                        URLEncoder.encode(purchase.getSignature(), "UTF-8"), new ObserverOnNextAndErrorListener<String>() {
                                            @Override
                                            public void onNext(String result) {
                                                LogUtil.print("result:" + result);
                                                if (failedOrder != null) {
                                                    LogUtil.print("remove order. orderInfo:" + mCallbackInfo + "||" + purchase.getOriginalJson() + "||" + purchase.getSignature());
                                                    // The key is rebuilt in the stored form; the list is
                                                    // then rewritten to the file, and the saved order id
                                                    // for itemId is dropped.
                                                    failedOrder.remove(mCallbackInfo + "||" + purchase.getOriginalJson() + "||" + purchase.getSignature());
                                                    OrderManager.saveFailedOrder(orderFilePath, failedOrder);
                                                    SpUtils.getInstace(context).remove(itemId);
                                                }

                                                // Success is reported only when the purchase
                                                // contains the current itemId, so confirmations of
                                                // other products bought earlier reach no callback.
                                                for (String productId : purchase.getProducts()) {
                                                    if (productId.equals(itemId)) {
                                                        if (payCallback != null) {
                                                            payCallback.onSuccess();
                                                        }
                                                    }
                                                }

                                            }

                                            @Override
                                            public void onError(BelrevexException e) {
                                                Log.i("access", "BelrevexException == " + e.toString());

                                                // The same filter applies to failures, and the order
                                                // stays recorded for a later resend.
                                                for (String productId : purchase.getProducts()) {
                                                    if (productId.equals(itemId)) {
                                                        if (payCallback != null) {
                                                            payCallback.onFail(e.getMessage());
                                                        }
                                                    }
                                                }
                                            }

                                        });

                            } catch (Exception e) {
                                Log.d("access", "Notify server error." + e.getMessage());
                            }
                        }
                    });
                }

            });
        }
    }


    //查询消耗
    public void queryPurchases(final Context context) {

        // Asks Play for owned in-app purchases and consumes and confirms each one; an error or an
        // empty list does nothing.
        BillingClient billingClient = getClient(context, 5);

        if(billingClient != null) {
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();

            PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null && !purchasesList.isEmpty()) {
                        for (Purchase purchase : purchasesList) {
                            handlePurchase(context, purchase);
                        }
                    }
                }
            };

            billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
        }

    }


    /**
     * Returns the latest server order id, or null before any order is registered or recovered.
     */
    static public String getCallbackInfo() {
        return mCallbackInfo;
    }


    // 补单验证
    private void tryFixFailedOrder() {
        // If failedOrder is null or an entry lacks three fields, the exception stops the loop and
        // is only printed.
        try {
            for (final String order : failedOrder) {

                // The separator is the literal "||": "A||{json}||sig" splits into "A", "{json}"
                // and "sig".
                String[] orderInfo = order.split("\\|\\|");

                // Each entry is resent on its own with its stored order id, JSON and signature.
                BelrevexHttpMethods.getInstance().googleSurePay(activity, "google", orderInfo[0], URLEncoder.encode(orderInfo[1], "UTF-8"), URLEncoder.encode(orderInfo[2], "UTF-8"), new ObserverOnNextAndErrorListener<String>() {
                    @Override
                    public void onNext(String result) {
                        Log.i("surepay", "result:" + result);

                        // An entry is removed and the file rewritten only on success; on error it
                        // stays for the next process call.
                        failedOrder.remove(order);
                        OrderManager.saveFailedOrder(orderFilePath, failedOrder);
                    }

                    @Override
                    public void onError(BelrevexException e) {
                        Log.i("surepay", "BelrevexException == " + e.toString());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
