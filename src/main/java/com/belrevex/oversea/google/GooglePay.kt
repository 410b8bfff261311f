package com.belrevex.oversea.google

import android.app.Activity
import android.content.Context
import com.access.platform.library.AccessPayMgr
import com.alibaba.fastjson.JSONObject
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.belrevex.access.log.LogUtils
import com.belrevex.access.open.fastaccess.utils.ThreadPoolManager
import com.belrevex.oversea.listener.PayProductInfo
import com.belrevex.oversea.listener.ProductCallback
import java.math.BigDecimal
import kotlin.math.roundToInt

class GooglePay private constructor(val context: Context){
    private val TAG="BillingClient"
    private val GOOGLE_GETPRODUCTINFO_CODE="1"
    private val GOOGLE_STARTPAY_CODE="2"
    /**
     * Records which request ran last, "1" for a product query and "2" for a payment, so that
     * unclassified purchase-listener errors reach either the product callback or the payment
     * failure path.
     */
    private var GOOGLE_TYPE_CODE=GOOGLE_GETPRODUCTINFO_CODE
    /**
     * getProductInfo sets the item ids and callback, and startPay sets item, order, user and pay
     * type, before connecting; reading one whose setter has not run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mItemIds:List<String>
    private lateinit var mItemId:String
    private lateinit var mOrderId:String
    private lateinit var mUid:String
    private lateinit var mPayType:String
    private var mMaxRetryCount=3
    /**
     * Holds product details from successful queries, keyed by product id; googlePay looks up
     * mItemId here, so a product must be queried before it is paid for.
     */
    private var productInfoList=HashMap<String,ProductDetails>()
    /**
     * The single handler for connection results; register installs it and connectGoogleService
     * calls it with the requested action, so a later registerConnectService replaces it.
     */
    private var connectService:((isSucessed:Boolean,action:Action,reason:String)->Unit)?=null
    private var mProductCallback:ProductCallback?=null
    private val billingClient: BillingClient

    /**
     * Receives the results of billing flows launched by googlePay. On OK every purchase goes to
     * handlePurchase, and a cancel is reported as a payment failure. An already-owned item
     * triggers queryPurchases, so the earlier purchase is handed over again. Any other code goes
     * to the product or the payment path, depending on GOOGLE_TYPE_CODE.
     */
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, list ->
            val responseCode=billingResult.responseCode
            if (responseCode == BillingClient.BillingResponseCode.OK&&list!=null) {
                LogUtils.i(TAG,"google purchase:"+list.size)
                for (purchase in list) {
                    handlePurchase(purchase)
                }
            }else {
                when(responseCode){
                    BillingClient.BillingResponseCode.USER_CANCELED->{
                        AccessPayMgr.payInstance().PaymentFailure(mPayType,"onCancel!")
                    }

                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED->{
                        LogUtils.i(TAG,"google billingResult ITEM_ALREADY_OWNED")
                        queryPurchases()
                    }
                    else ->{
                            val err = "code:${responseCode},msg:${billingResult.debugMessage}"
                            if (GOOGLE_TYPE_CODE==GOOGLE_GETPRODUCTINFO_CODE)
                                mProductCallback?.onFail(err)
                            else
                                AccessPayMgr.payInstance().PaymentFailure(mPayType,err)
                    }

                }
            }
        }
    companion object {
        @Volatile
        private var instance: GooglePay?=null
        /**
         * Uses double-checked locking: the first call builds the instance with its context and
         * installs the connection handler, and later calls return that instance and ignore their
         * context. The context is cast to Activity when paying, so at that point it must be one.
         */
        fun getInstance(context: Context):GooglePay{
            return instance?: synchronized(this){
                instance?:GooglePay(context).also {
                    instance=it
                    it.register()
                }
            }
        }
    }
    init {
        // enablePendingPurchases lets flows return purchases in the PENDING state, and
        // handlePurchase skips them until they reach PURCHASED.
        billingClient=BillingClient.newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
    }

    fun registerConnectService(connect: (isSucessed: Boolean,action: Action,reason: String) -> Unit){
        connectService= connect
    }

    /**
     * Routes connection results. On success, a query fetches product details and a purchase
     * launches the flow; on failure, the message goes to the product callback or to the platform's
     * payment failure.
     */
    fun register(){
        registerConnectService { isSucess,action, msg ->
            if (isSucess){
                when(action){
                    is Action.QUERY->{
                        getGoogleProductInfo(billingClient,mItemIds,mProductCallback!!)
                    }
                    is Action.PURCHASE->{
                        googlePay()
                    }
                }
            }else{
                when(action){
                    is Action.QUERY->{
                        mProductCallback?.onFail(msg)
                    }
                    is Action.PURCHASE->{
                        AccessPayMgr.payInstance().PaymentFailure(mPayType,msg)
                    }
                }


            }
        }
    }

    /**
     * Reuses a ready client at once; otherwise it starts a connection and reports through
     * connectService. curFlag lets a disconnect report failure only until setup finishes, so
     * neither a later disconnect nor a second one is reported. A successful setup reports success
     * only when the IN_APP_MESSAGING check does not return FEATURE_NOT_SUPPORTED; otherwise
     * nothing is reported.
     */
    fun connectGoogleService(action:Action,flag:Boolean){
        if (billingClient.isReady){
            connectService?.invoke(true,action,"google pay service is connected")
            return
        }
        var curFlag=flag
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                LogUtils.i(TAG,"onBillingServiceDisconnected")
                if (curFlag){
                    curFlag=false
                    LogUtils.i(TAG,"onBillingServiceDisconnected out")
                    connectService?.invoke(false,action,"google Pay service is disconnect")
                }

            }
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                curFlag=false
                val code:Int=billingResult.responseCode
                LogUtils.i(TAG,"onBillingSetupFinished server code:" + code+",msg:"+billingResult.debugMessage)
                if (code==BillingClient.BillingResponseCode.OK){
                    val result = billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_MESSAGING)
                    if (result.responseCode  != BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                        connectService?.invoke(true,action,"google pay service is connected")
                    }
                }else{
                    connectService?.invoke(false,action,"google Pay error.code:$code,msg:${billingResult.debugMessage}")
                }
            }
        })
    }


    fun getProductInfo(itemIds:List<String>,callback: ProductCallback){
        LogUtils.i(TAG,"start get google productInfo")
        // An empty id list fails at once, without touching the billing client.
        if (itemIds.isEmpty()){
            callback.onFail("google pay server not connection or itemId is empty!")
            return
        }
        mProductCallback=callback
        mItemIds=itemIds
        // Marks the query path, so later listener errors go to the product callback.
        GOOGLE_TYPE_CODE=GOOGLE_GETPRODUCTINFO_CODE
        connectGoogleService(Action.QUERY,true)
    }

    fun startPay(payType:String,itemId:String,uid:String,orderId:String){
        mPayType=payType
        mUid=uid
        mOrderId=orderId
        mItemId=itemId
        GOOGLE_TYPE_CODE=GOOGLE_STARTPAY_CODE
        connectGoogleService(Action.PURCHASE,true)
    }

    private fun handlePurchase(purchase: Purchase) {
        // Only purchases in the PURCHASED state continue; the whole purchase is then serialized to
        // JSON for the platform.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            LogUtils.i(TAG,"google purchase not completed, state:"+purchase.purchaseState)
            return
        }
        val googlData=JSONObject.toJSONString(purchase)
        LogUtils.i(TAG,"google pay success!"+googlData)
        var orderId=purchase.accountIdentifiers?.obfuscatedProfileId
        LogUtils.i(TAG,"google orderId:"+orderId)
        val payload=orderId
        ThreadPoolManager.CACHED_EXECUTOR.execute { //将google订单和支付交易平台的订单号绑定
            AccessPayMgr.payInstance().OptionalOrderInfo("optOrderId", payload)
            AccessPayMgr.payInstance().OptionalOrderInfo("googleData", googlData)
            // Runs on a cached pool thread, and the order id and JSON are attached as optional
            // info before the order is finished.
            AccessPayMgr.payInstance().FinishOptOrder(payload)
        }
    }

    private fun googlePay() {
        LogUtils.i(TAG,"start google pay")
        var productDetails:ProductDetails?=productInfoList.get(mItemId)
        val productDetailsParamsList= listOf(
            productDetails?.let {
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    // retrieve a value for "productDetails" by calling querryProductDetailsAsync()
                    .setProductDetails(it)
                    .build()
            }
        )
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList).setObfuscatedProfileId(mOrderId).setObfuscatedAccountId(mUid)
            .build()
        // The returned code only tells whether the flow could start; the purchase result arrives
        // later in purchasesUpdatedListener. On OK and ITEM_ALREADY_OWNED, owned purchases are
        // also queried at once.
        val responseCode = billingClient.launchBillingFlow(context as Activity, billingFlowParams)
        when(responseCode.responseCode) {
            BillingClient.BillingResponseCode.OK->{
                queryPurchases()
            }
            BillingClient.BillingResponseCode.USER_CANCELED ->{
                AccessPayMgr.payInstance().PaymentFailure(mPayType,"code:${responseCode.responseCode}")
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED->{
                queryPurchases()
            }
            else->{
                val err = "code:${responseCode.responseCode}"
                AccessPayMgr.payInstance().PaymentFailure(mPayType,err)
            }
        }
    }

    /**
     * Queries owned one-time purchases and hands each one to handlePurchase; a failed query is
     * only logged, and no callback fires.
     */
    fun queryPurchases(){
        LogUtils.i(TAG,"start google queryPurchases")
        // 进行消耗型的商品查询
        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        billingClient.queryPurchasesAsync(queryPurchasesParams){ billingResult: BillingResult, list: List<Purchase> ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                LogUtils.i(TAG,"google queryPurchases success!"+list.size)
                for (purchase in list)
                    handlePurchase(purchase)  // 开始处理商品
            }else{
                val err = "code:${billingResult.responseCode},msg:${billingResult.debugMessage}"
                LogUtils.i(TAG,"google queryPurchases fail!"+err)
            }
        }
    }

    /**
     * Asks for every id as an INAPP product in one request; only the products Google returns enter
     * the cache and the result list.
     */
    private fun getGoogleProductInfo(billingClient: BillingClient,itemIds:List<String>,callback: ProductCallback){
        val productList=ArrayList<QueryProductDetailsParams.Product>()
        for (id in itemIds){
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(id)
                .setProductType(BillingClient.ProductType.INAPP)
                .build())
        }
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()

        billingClient.queryProductDetailsAsync(
            queryProductDetailsParams,
            object : ProductDetailsResponseListener{
                override fun onProductDetailsResponse(
                    billingResult: BillingResult,
                    productDetails: MutableList<ProductDetails>
                ) {
                    // check billingResult
                    // process returned productDetailsList
                    LogUtils.i(TAG,"get google productInfo result "+billingResult.responseCode)
                    if (billingResult.responseCode==BillingClient.BillingResponseCode.OK){
                        LogUtils.i(TAG,"google productInfo items:"+productDetails.size)
                        val infoList=ArrayList<PayProductInfo>()
                        for (productDetail in productDetails){
                            val productId=productDetail.productId
                            val oneTimePurchaseOfferDetail=productDetail.oneTimePurchaseOfferDetails
                            val desc=productDetail.description
                            // Integer division turns micros into hundredths of the currency unit,
                            // so 1,990,000 micros gives 199, returned as the string "199". The !!
                            // throws for a product without one-time offer details.
                            val price=BigDecimal.valueOf((oneTimePurchaseOfferDetail!!.priceAmountMicros/10000).toDouble().roundToInt().toLong()).toPlainString()
                            val priceCode=oneTimePurchaseOfferDetail!!.priceCurrencyCode
                            val priceWithCode=oneTimePurchaseOfferDetail!!.formattedPrice
                            infoList.add(PayProductInfo(productId,price,priceWithCode,priceCode,desc))
                            // Entries from earlier queries stay in the cache, and a repeated id is
                            // overwritten with the newer details.
                            productInfoList[productId]=productDetail
                        }
                        callback.onProductInfo(infoList)
                    }else{
                        val err="QueryProductDetails Response code:${billingResult.responseCode},msg:${billingResult.debugMessage}"
                        callback.onFail(err)
                    }
                }
            }
        )
    }



}
