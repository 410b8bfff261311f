/*
 * Connects the shared channel interface to HLSdk for the overseas build, forwarding lifecycle,
 * login, logout, exit, payment, product price, sharing and push calls and relaying results through
 * the inherited callbacks. applicationInit starts Play Games, AppsFlyer and HLSdk, requests the
 * product list from the charge server and asks Facebook for a deferred app link. onCreate and
 * onNewIntent collect OpenInstall channel data, which later login responses carry. A payment first
 * saves an order through the base class, whose success hook then hands the goods to HLSdk and
 * reports the outcome to ReYun and AppsFlyer. Role, server and VIP values cached by setUserExtData
 * feed those payment reports.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex_global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.applinks.AppLinkData;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.EquipmentDataSender;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.access.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserExtDataKeys;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.callback.ILoginResponse;
import com.belrevex.open.fastaccess.channel.callback.PayProduct;
import com.belrevex.open.fastaccess.channel.callback.ProductCallback;
import com.belrevex.open.fastaccess.channel.callback.ThirdPayCallback;
import com.belrevex.open.fastaccess.channel.impl.af.AppsflyerUtil;
import com.belrevex.open.fastaccess.channel.pojo.FaceBookShareData;
import com.belrevex.open.fastaccess.channel.reyun.ReYunImpl;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.api.IHLSdk;
import com.belrevex.overseas.sdk.api.InitCallback;
import com.belrevex.overseas.sdk.api.LoginCallback;
import com.belrevex.overseas.sdk.model.ActionType;
import com.belrevex.overseas.sdk.model.ChannelInfo;
import com.belrevex.overseas.sdk.model.GoodsInfo;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.facebookshare.FaceBookShare;
import com.belrevex.overseas.sdk.share.ShareUtils;
import com.belrevex.overseas.sdk.xgpush.PushCallback;
import com.belrevex.overseas.sdk.xgpush.PushNotifactionClickedResult;
import com.belrevex.overseas.sdk.xgpush.PushNotifactionResult;
import com.belrevex.overseas.sdk.xgpush.PushTagsCallback;
import com.belrevex.overseas.sdk.xgpush.PushTextResult;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The channel settings are parsed once in the constructor and kept in a final field. Login,
 * payment and product state sit in mutable fields that callbacks from HLSdk, OpenInstall and the
 * HTTP task overwrite as results arrive. The static activity and gaid fields are shared by every
 * instance.
 */
public class BELREVEX_GLOBALChannelInterfaceImpl extends AbstractChannelInterfaceImpl {
    /**
     * Starts as true, but the constructor always replaces it. It is read again on every HLSdk
     * login success to choose the login path, and it is also passed to HLSdk.init.
     */
    boolean isGlobal = true;
    /**
     * Filled in applicationInit from the afClient flag of the init config and checked before the
     * AppsFlyer init, login, purchase and base role events. Because getInitResBooleanValue answers
     * true when the config cannot be parsed, an unreadable config turns these events on.
     */
    private boolean mAfClient;

    /**
     * Used by pay alone to turn the current time into the leading part of each order id.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddhhmmssSSS");
    /**
     * serverId, roleLevel and roleId start at "1" and are updated by setUserExtData actions 1, 2
     * and 3. They are copied into both payment reports, where an empty or null value is reset to
     * "1" before use.
     */
    private String serverId = "1";
    private String roleLevel = "1";
    private String roleId = "1";
    /**
     * Parsed from the VIP entry on every setUserExtData call that carries an ACTION; a missing or
     * non-integer value gives 0. Only the successful payment report includes it.
     */
    private int mVip = 0;
    /**
     * mItemName and mPrice are rewritten by sendItemIdReplcace right before each HLSdk pay call
     * and read by that call's callbacks. A second payment started before the first finishes
     * therefore replaces the values the first one reports.
     */
    private String mItemName;
    private Long mPrice;

    /**
     * Read from AppsFlyer in onCreate, sent as the appsflyerId request header and appended as
     * extend3 by getSaveCallbackExInfo. Until onCreate runs it is null, and string concatenation
     * then appends the text null.
     */
    private String appsflyerId;
    /**
     * Set from outside this class. onCreate reports it once with the reyunOverSeaOpenApp action
     * and then clears it, so later onCreate calls do not repeat the report.
     */
    public static String gaid;
    /**
     * Product list from the charge server, null until a response is parsed; each successful parse
     * replaces the whole list. sendItemIdReplcace reads prices from it, and getGoogleItemInfo with
     * a function code writes store prices back into its items.
     */
    List<Item> appstoreProducts;
    /**
     * Registered through invokeSpecialFunction. A deferred app link that arrives while this is
     * still null is not delivered later.
     */
    private CommonCallback deepLinkCall;
    /**
     * Holds the channel extend info as JSON. sdkType is read in the constructor;
     * firebaseMessageSenderId and openInstallKey are read each time onCreate or onNewIntent runs.
     */
    private final JSONObject channelConfigJson;
    private String openInstallKey;
    /**
     * channelCode and bindData hold the channel and data of the latest OpenInstall install or
     * wake-up result. Both login paths copy them into the login extend info as
     * openInstall_channelCode and openInstall_appData, and they are still null if no result came
     * before login.
     */
    private String channelCode;
    private String bindData;

    /**
     * Set to the Activity passed to onCreate.
     */
    public static Activity activity;
    /**
     * Currency code sent with each HLSdk payment and AppsFlyer purchase event. Product lookups set
     * it to a store product's priceLocal, and a payment whose extend params carry currency
     * overrides it. That override stays in place for later payments that carry none.
     */
    private String currency;

    /**
     * channelConfigJson is final and is read again in onCreate, onNewIntent and firebaseFCM, so
     * the channel extend info has to parse to a JSON object here.
     */
    public BELREVEX_GLOBALChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
        super(buildPackageInfo);
        String extendInfo = buildPackageInfo.getChannelInfo().getExtendInfo();
        channelConfigJson = JSON.parseObject(extendInfo);
        // True, or no sdkType key (as Util.isGlobal reads it), selects the global login path,
        // which trusts the HLSdk User directly. False selects the validateSid path.
        isGlobal = !Boolean.FALSE.equals(channelConfigJson.getBoolean("sdkType")); //获取sdk标签：true-> 全球版sdk，false->中文版sdk
        LogUtil.d("当前sdk 类型：" + isGlobal);
    }

    /**
     * Runs its steps in order. It reads flags from the base class's init config, starts Play Games
     * and AppsFlyer, and initializes HLSdk with an init callback plus the login callback used by
     * every later login. It then requests the product list and asks Facebook for a deferred app
     * link. context is cast to Activity in several places, so it must be one.
     */
    @Override
    public void applicationInit(Context context) {
        super.applicationInit(context);
        // enablePgs is true only when the nested config holds the text true in any letter case, or
        // when the config cannot be parsed at all.
        boolean enablePgs = getInitResBooleanValue(initConfigResponse, "enablePgs");
        if (enablePgs) {
            LogUtil.d("PlayGamesSdk start");
            PlayGamesSdk.initialize(((Activity) context).getApplication());
        }
        // Set before HLSdk.init so the init and login callbacks see the flag when they check it.
        mAfClient = getInitResBooleanValue(initConfigResponse, "afClient");
        AppsflyerUtil.start(context);
        //start 海外全球服sdk初始化
        String initConfigResponse = AbstractChannelInterfaceImpl.initConfigResponse;
        if (!TextUtils.isEmpty(initConfigResponse)) {
            JSONObject json = JSON.parseObject(initConfigResponse);
            initConfigResponse = json.getString("value");
        }
        HLSdk.init((Activity) context, new InitCallback() {
            @Override
            public void onInitSuccess(ChannelInfo channelInfo) {
                ReYunImpl.track("openapp");


                //如果开启af 则进行Af初始化统计
                if (mAfClient) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("af_success", "true");
                    AppsflyerUtil.logEvent(context, "af_initiated_checkout", params);
                }

                // The caller hears of success before HLSdk's own access headers are set. A failure
                // while copying them is only printed and does not turn the result into a failure.
                initCallback.onInitSuccess("init success");
                try {

                    com.belrevex.overseas.sdk.util.AccessHttpService.putAccessHeader(AccessHttpService.getHeaders());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInitFail(String msg) {
                initCallback.onInitFail(msg);
            }
        }, new LoginCallback() {
            @Override
            public void onLoginSuccess(final User user) {
                // ReYun login is reported with the HLSdk uid before the path split, so both login
                // paths report it even when validation later fails.
                ReYunImpl.login(String.valueOf(user.getUid()));

                //如果开启af 则进行登录统计
                if (mAfClient) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("af_success", "true");
                    params.put("af_customer_user_id", user.getUid());
                    params.put("af_channel", user.getChannel());
                    AppsflyerUtil.logEvent(context, "af_login", params);
                }

                // Global path: the response is built from the HLSdk User without a server round
                // trip. It is stored in the shared static userLoginResponse, which the payment
                // reports later read for userId.
                if (isGlobal) {
                    EquipmentDataSender.send(UserExtDataKeys.Action.login_channel);
                    final UserLoginResponse userLoginResponse = new UserLoginResponse();
                    userLoginResponse.setUid(user.getUid());
                    userLoginResponse.setChannelUid(user.getChannelUid());
                    userLoginResponse.setChannel(user.getChannel());
                    userLoginResponse.setAccessToken(user.getAccessToken());
                    userLoginResponse.setNickName(user.getNikeName());
                    // The JSON round trip turns the User's extend info, whatever its type, into a
                    // fastjson JSONObject. That object is a Map, so it can be read back below as
                    // Map<String, Object>.
                    JSONObject extendInfo = JSON.parseObject(JSON.toJSONString(user.getExtendInfo()));
                    userLoginResponse.setExtendInfo(extendInfo);
                    AbstractChannelInterfaceImpl.userLoginResponse = userLoginResponse;


                    //全球版本地配置了openInstall，则取渠道id参数
                    Map<String, Object> map = userLoginResponse.getExtendInfo();
                    // A null map is replaced so the two OpenInstall keys can always be added; the
                    // keys are added even when their values are still null.
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    map.put("openInstall_channelCode", channelCode);
                    map.put("openInstall_appData", bindData);
                    userLoginResponse.setExtendInfo(map);
                    LogUtil.d(JSON.toJSONString(userLoginResponse));
                    // The caller is notified only after the OpenInstall keys are added, so they
                    // are part of the response it sees.
                    loginCallback.onLoginSuccess(userLoginResponse);
                    try {
                        org.json.JSONObject tempJson = new org.json.JSONObject();
                        tempJson.put("uid", user.getUid());
                        tempJson.put("channel", user.getChannel());
                        ReYunImpl.track("login", tempJson);
                    } catch (Exception e) {
                        LogUtil.reyun("reyun action:" + "Login" + ",Exception:" + e.getMessage());
                    }
                    // Stops here so the global path does not also run the validateSid path below.
                    return;
                }
                // Non-global path: the inherited channelUid, nickName, sessionId and extendInfo
                // are filled from the HLSdk User before validateSid runs. The JSONObject named
                // extendInfo in the block above is out of scope here, so extendInfo is the
                // inherited field. It becomes a query-string fragment of four pairs, each starting
                // with &, carrying the product id and channel from HLSdk's package info plus the
                // access token and uid.
                channelUid = user.getUid() + "";
                nickName = user.getUsername();
                sessionId = user.getAccessToken();
                extendInfo = "&hoolaioverseas_product_id=" + com.belrevex.overseas.sdk.model.BuildPackageInfo.getInstance().getProductId()//productId
                        + "&hoolaioverseas_channel=" + com.belrevex.overseas.sdk.model.BuildPackageInfo.getInstance().getChannel() //channel
                        + "&hoolaioverseas_access_token=" + user.getAccessToken() //access token
                        + "&hoolaioverseas_uid=" + user.getUid(); //uid
                validateSid(context, new ILoginResponse() {
                    @Override
                    public void success(UserLoginResponse userLoginResponse) {

                        // The validated response gets the same OpenInstall keys as the global
                        // path. A failed validation goes straight to onLoginFailed, without the
                        // sendLoginCallbck report that an HLSdk login failure makes.
                        Map<String, Object> extendMap = userLoginResponse.getExtendInfo();
                        if (extendMap == null) {
                            extendMap = new HashMap<>();
                        }
                        extendMap.put("openInstall_channelCode", channelCode);
                        extendMap.put("openInstall_appData", bindData);
                        userLoginResponse.setExtendInfo(extendMap);

                        LogUtil.i("userLoginResponse.getChannel()" + userLoginResponse.getChannel());
                        loginCallback.onLoginSuccess(userLoginResponse);
                        try {

                            org.json.JSONObject tempJson = new org.json.JSONObject();
                            tempJson.put("uid", user.getUid());
                            tempJson.put("channel", user.getChannel());
                            ReYunImpl.track("login", tempJson);
                        } catch (Exception e) {
                            LogUtil.reyun("reyun action:" + "Login" + ",Exception:" + e.getMessage());
                        }
                    }

                    @Override
                    public void fail(String errMsg) {
                        loginCallback.onLoginFailed(errMsg);
                    }
                });
            }

            @Override
            public void onLoginFailed(String msg) {
                // sendLoginCallbck reports the failure message before the caller is told.
                // loginErrInfo below reports code and message joined without a separator, so code
                // 40 with message x gives 40x, and it does not notify the caller.
                sendLoginCallbck(msg);
                loginCallback.onLoginFailed(msg);

            }

            @Override
            public void onLogout() {
                ReYunImpl.logout();
                loginCallback.onLogout();
            }

            @Override
            public void loginErrInfo(String code, String message) {
                sendLoginCallbck(code + message);
            }
        }, isGlobal, initConfigResponse);
        //获取商品列表
        getItemsList("" + buildPackageInfo.getChannelInfo().getId(), new AsyncHttpResponse() {
            @Override
            public void getMsg(int resultCode, String msg) {
                LogUtil.i("msg" + msg);
                // resultCode 1 is the only one treated as a received reply. Any other code leaves
                // appstoreProducts untouched and reports nothing.
                if (resultCode != 1) return;
                try {
                    if (Strings.isNullOrEmpty(msg)) {
                        LogUtil.e("Product information is not configured in the background!");
                        return;
                    }
                    org.json.JSONObject json = new org.json.JSONObject(msg);

                    String code = json.getString("code");
                    // A body code of "1" is treated as carrying no product list, here and in
                    // getProductInfo, so the method returns without parsing.
                    if("1".equals(code)){
                        return;
                    }
                    if (json.isNull("appstoreProducts")) {
                        return;
                    }
                    JSONArray appstoreProductsArray = json.getJSONArray("appstoreProducts");
                    Type type = new TypeToken<List<Item>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // Gson maps each array element onto Item. The list then goes to
                    // getGoogleItemInfo, which looks up store prices and sets currency; its
                    // results are only logged here.
                    appstoreProducts = gson.fromJson(appstoreProductsArray.toString(), type);
                    if (appstoreProducts != null && !appstoreProducts.isEmpty()) {
                        getGoogleItemInfo(new ProductCallback() {
                            @Override
                            public void onProductInfo(List<PayProduct> productInfo) {
                                if (productInfo != null && !productInfo.isEmpty()) {
                                    LogUtil.i("getGoogleItemInfo", JSON.toJSONString(productInfo));
                                } else {
                                    onFail("productInfo is empty");
                                }
                            }

                            @Override
                            public void onFail(String msg) {
                                LogUtil.e("getGoogleItemInfo fail:" + msg);
                            }
                        });
                    }
                    LogUtil.i("appstoreProductsArray" + appstoreProductsArray.toString());
                    LogUtil.i("appstoreProducts" + appstoreProducts.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Facebook's deferred link is fetched once per applicationInit; a null link means none is
        // pending and nothing is sent. The link is serialized with fastjson, its target URI is
        // added as requestURI text, and the JSON string goes to deepLinkCall with code 111 and
        // success true. Any failure here is printed only.
        try {
            //facebook 获取深度链接回调
            AppLinkData.fetchDeferredAppLinkData(context,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {


                            if (appLinkData != null) {
                                try {
                                    com.alibaba.fastjson.JSONObject appLinkDataJson = JSON.parseObject(JSON.toJSONString(appLinkData));
                                    Uri requestURI = appLinkData.getTargetUri();
                                    if (null != requestURI) {
                                        appLinkDataJson.put("requestURI", requestURI.toString());
                                    }

                                    String appLinkDataString = appLinkDataJson.toJSONString();
                                    LogUtil.d("appLinkData :" + appLinkDataString);
                                    if (deepLinkCall != null) {
                                        deepLinkCall.process(111, true, appLinkDataString);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * The base login runs first. When HLSdk has not been initialized, the call ends silently and
     * no login callback fires. Otherwise the result arrives later through the LoginCallback given
     * to HLSdk.init, not from this method.
     */
    @Override
    public void login(Context context, Object params) {

        super.login(context, params);
        if (HLSdk.getApi() == null) {
            return;
        }
        sendInvokeChannelLogin();
        HLSdk.getApi().login((Activity) context);
        LogUtil.d("是否显示悬浮窗" + BelrevexChannelInfo.getInstance().isShowFloatWindow());
    }

    /**
     * A non-Activity context only shows a toast, and a missing HLSdk skips the base logout too; in
     * both cases the caller gets no onLogout. When both checks pass, the base logout runs before
     * HLSdk's, whose onLogout callback reaches the caller through the login callback.
     */
    @Override
    public void logout(Context context, Object params) {
        if (!(context instanceof Activity)) {
            com.belrevex.overseas.sdk.util.T.show(context, "logout参数请传入Activity", true);
            return;
        }
        if (HLSdk.getApi() == null) {
            return;
        }
        super.logout(context, params);
        HLSdk.getApi().logout((Activity) context);
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // The base class always sees the result, even when HLSdk is missing. HLSdk receives it
        // only when initialized, with context cast to Activity.
        super.onActivityResult(context, requestCode, resultCode, data);
        if (HLSdk.getApi() == null) {
            return;
        }
        HLSdk.getApi().onActivityResult((Activity) context, requestCode, resultCode, data);
    }

    /**
     * The base onCreate and setCurrentContext run before anything that relies on
     * getCurrentContext, including the product lookup and sharing. OpenInstall and Firebase start
     * last. A non-Activity context only shows a toast and skips all of this.
     */
    @Override
    public void onCreate(Context context) {

        if (!(context instanceof Activity)) {
            com.belrevex.overseas.sdk.util.T.show(context, "onCreate参数请传入Activity", true);
            return;
        }

        super.onCreate(context);

        setCurrentContext(context);

        //start add gaid report
        activity = (Activity) context;
        // gaid is reported through FastSdk.setUserExtData under the reyunOverSeaOpenApp action,
        // then set to null so it is sent once.
        if (!TextUtils.isEmpty(gaid)) {
            HashMap<String, String> tempMap = new HashMap<>();
            tempMap.put("ACTION", "reyunOverSeaOpenApp");
            tempMap.put("CLASSFIELD", gaid);
            FastSdk.setUserExtData(activity, tempMap);
            gaid = null;
        }
        //start add appsflyerId  request headers
        appsflyerId = AppsflyerUtil.getAppsFlyerUID(context);
        LogUtil.d("fastaccess", "海外全球版sdk设置appsflyer请求头：" + appsflyerId);
        // The id is stored both as a request header and in the field that getSaveCallbackExInfo
        // appends as extend3.
        AccessHttpService.putHeader("appsflyerId", appsflyerId);
        HLSdk.onCreate(context);

        //start openInstall
        openInstallInit(context);
        //start firebase fcm 设置
        firebaseFCM();
    }

    /**
     * Requests the FCM registration token only when firebaseMessageSenderId is configured, and the
     * token is only logged. A failed task, or any exception while reading the config, is logged
     * and ignored.
     */
    private void firebaseFCM() {
        //start firebase fcm 设置
        try {
            String firebaseMessageSenderId = channelConfigJson.getString("firebaseMessageSenderId");
            if (!Strings.isNullOrEmpty(firebaseMessageSenderId)) {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (!task.isSuccessful()) {
                                    Log.w("fastaccess", "Fetching FCM registration token failed", task.getException());
                                    return;
                                }
                                String token = task.getResult();
                                LogUtil.d("Firebase FCM:" + token);
                            }
                        });
            }
        } catch (Exception e) {
            LogUtil.e("firebase fcm exception:" + e);
        }

    }

    /**
     * The configured key is checked for presence and logged; it is not passed to OpenInstall.init.
     * The wake-up result for the launching intent and the install result write the same two
     * fields, so whichever callback runs last decides what later logins carry. context is cast to
     * Activity to read its launching intent.
     */
    private void openInstallInit(Context context) {
        try {
            openInstallKey = channelConfigJson.getString("openInstallKey");
            if (!Strings.isNullOrEmpty(openInstallKey)) {
                LogUtil.d("openInstall init key:" + openInstallKey);
                OpenInstall.init(context);
                OpenInstall.getWakeUp(((Activity) context).getIntent(), new AppWakeUpAdapter() {
                    @Override
                    public void onWakeUp(AppData appData) {
                        channelCode = appData.getChannel();
                        bindData = appData.getData();
                        LogUtil.d("openInstall onWakeUp params:" + appData.toString());
                    }
                });

                LogUtil.d("openInstall start getInstall");
                OpenInstall.getInstall(new AppInstallAdapter() {
                    @Override
                    public void onInstall(AppData appData) {
                        channelCode = appData.getChannel();
                        bindData = appData.getData();
                        LogUtil.d("openInstall installData:" + appData.toString());
                    }
                });
            }

        } catch (Exception e) {
            LogUtil.e("openInstall exception:" + e);
        }
    }


    @Override
    public void onDestroy(Context context) {
        // HLSdk is destroyed before the base class. When HLSdk is not initialized, the base
        // onDestroy is skipped as well, unlike onPause and onResume, which always call the base
        // class first.
        if (HLSdk.getApi() == null) {
            return;
        }
        HLSdk.getApi().onDestroy(context);
        super.onDestroy(context);
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        if (HLSdk.getApi() == null) {
            return;
        }
        // Only the pause call is guarded, so an HLSdk failure here is printed and does not stop
        // the host's onPause.
        try {
            HLSdk.getApi().onPause(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        if (HLSdk.getApi() == null) {
            return;
        }
        HLSdk.getApi().onResume(context);
    }

    @Override
    public void exit(Context context, Object params, final ExitCallback exitCallback) {
        // With a non-Activity context or a missing HLSdk, the method returns without calling
        // exitCallback, so the caller gets no result. HLSdk's success is forwarded with a fixed
        // message.
        if (!(context instanceof Activity)) {
            com.belrevex.overseas.sdk.util.T.show(context, "exit参数请传入Activity", true);
            return;
        }
        if (HLSdk.getApi() == null) {
            return;
        }
        HLSdk.getApi().exit((Activity) context, new com.belrevex.overseas.sdk.api.ExitCallback() {
            @Override
            public void onExitSuccess() {
                exitCallback.onExitSuccess("Exit success");
            }
        });
    }

    /**
     * Saves the order before talking to HLSdk. After the base pay, an order id is built, spaces
     * are stripped from the item name and saveCallbackInfo stores the order; its success hook
     * onSaveCallbackInfoSuccess then starts the HLSdk payment. A non-Activity context only shows a
     * toast.
     */
    @Override
    public void pay(final Context context, final PayParams payParams, PayCallback callback) {
        if (!(context instanceof Activity)) {
            com.belrevex.overseas.sdk.util.T.show(context, "pay参数请传入Activity", true);
            return;
        }
        super.pay(context, payParams, callback);
        // The order id is the time as yyMMddhhmmssSSS (15 digits, hh is the 12-hour clock), then
        // "_" and a random number.
        String callbackInfo = dateFormat.format(System.currentTimeMillis()) + "_" + Math.abs(new Random().nextInt());
        // The pattern " +" removes every run of spaces but not tabs or other whitespace, so "Gold
        // Pack 100" becomes "GoldPack100". The trimmed name is what the saved order and GoodsInfo
        // carry.
        payParams.setItemName(payParams.getItemName().replaceAll(" +", ""));
        saveCallbackInfo(context, callbackInfo, payParams);
    }

    @Override
    public String getSaveCallbackExInfo(PayParams payParams, boolean isLogin) {
        // Adds the AppsFlyer id to whatever the base class builds; for example, a base result of
        // uid=9 becomes uid=9&extend3= followed by the id.
        String exInfo = super.getSaveCallbackExInfo(payParams, isLogin);
        return exInfo + "&extend3=" + appsflyerId;
    }

    @Override
    protected void onSaveCallbackInfoSuccess(final Context context, final String callbackInfo, final PayParams payParams) {
        super.onSaveCallbackInfoSuccess(context, callbackInfo, payParams);
        final String productId = payParams.getItemId();
        String productName = payParams.getItemName();
        // price stays 0 unless the amount's text form is a whole number that fits a long. Amount
        // 999 gives 999, while text such as 9.99 fails to parse and sends 0.
        long price = 0L;
        try {
            price = Long.parseLong(payParams.getAmount() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String currencyExtendParam = payParams.getExtendParam("currency");
        currency = TextUtils.isEmpty(currencyExtendParam) ? currency : currencyExtendParam;
        String isSupportThirdPayment = payParams.getExtendParam("isSupportThirdPayment");

        GoodsInfo goodsInfo = new GoodsInfo();
        goodsInfo.setItemId(productId);
        goodsInfo.setItemName(productName);
        goodsInfo.setItemAmount(price);
        goodsInfo.setCurrencyCode(currency);
        goodsInfo.setExtInfo(callbackInfo);
        goodsInfo.setCallbackUrl(buildPackageInfo.getNotifyUrl());
        try {
            String payTypeParam= payParams.getExtendParam("payType"); //付费方式：0,1-wallet 2-cashcard
            // Any payType other than "2", including a missing one, gives wallet; for example, "0"
            // and "1" both give wallet.
            goodsInfo.setPayType("2".equals(payTypeParam) ? "cashcard" : "wallet");
        } catch (Exception e) {
            goodsInfo.setPayType("wallet"); //付费方式：0,1-wallet 2-cashcard
        }
        boolean isSupportStore = true;
        try {
            // Third-party payment stays enabled unless isSupportThirdPayment is exactly "false";
            // null, "False" or "0" all leave it true.
            isSupportStore = !"false".equals(isSupportThirdPayment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i("buildPackageInfo.getNotifyUrl()=" + buildPackageInfo.getNotifyUrl());
        LogUtil.i("onSaveCallbackInfoSuccess orderId" + callbackInfo);
        // Runs before the HLSdk call so mPrice and mItemName are ready when either pay callback
        // reads them.
        sendItemIdReplcace(payParams);//按 itemId 取商品价格与名称
        HLSdk.getApi().pay((Activity) context, goodsInfo, isSupportStore, new com.belrevex.overseas.sdk.api.PayCallback() {
            @Override
            public void onSuccess() {
                //send reyun pay report.
                org.json.JSONObject payJson = new org.json.JSONObject();
                // The success report uses the list price mPrice rather than the amount in
                // payParams, a fixed USD currency and count 1. It includes vip_level, which the
                // failure report leaves out. userId comes from the shared static userLoginResponse
                // set at login.
                try {
                    payJson.put("itemId", payParams.getItemId());

                    payJson.put("amount", mPrice);
                    mItemName = TextUtils.isEmpty(mItemName) ? "" : mItemName;
                    payJson.put("itemName", mItemName);
                    roleId = TextUtils.isEmpty(roleId) ? "1" : roleId;
                    payJson.put("roleId", roleId);
                    payJson.put("callbackInfo", payParams.getCallbackInfo());

                    //start belrevex global extendParams
                    payJson.put("count", "1"); //支付数量，暂不支持多个商品同时支付，暂时写死为1
                    serverId = TextUtils.isEmpty(serverId) ? "1" : serverId;
                    payJson.put("server_id", serverId);
                    payJson.put("userId", userLoginResponse.getUid());
                    roleLevel = !TextUtils.isEmpty(roleLevel) ? roleLevel : "1";
                    payJson.put("role_level", roleLevel);
                    payJson.put("order_id", callbackInfo);
                    payJson.put("pay_status", "success");
                    payJson.put("fail_reason", "");
                    payJson.put("currency", "USD");
                    payJson.put("vip_level", mVip);
                    ReYunImpl.track(UserExtDataKeys.Action.sdk_pay.name(), payJson);
                } catch (Exception e) {
                    LogUtil.e("send reyun error:" + e.getMessage());
                }

                //如果开启af  推送支付向后端
                if (mAfClient) {
                    //aflyer 充值统计
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    // af_revenue is the amount scaled down by 100, and af_order_id carries the
                    // item id. The currency here is the field, not the fixed USD of the ReYun
                    // report.
                    eventValue.put("af_success", "true");
                    eventValue.put("af_revenue", payParams.getAmount() / 100);
                    eventValue.put("af_order_id", payParams.getItemId());
                    eventValue.put("af_currency", currency);
                    AppsflyerUtil.logEvent(context, "af_purchase", eventValue);
                }

                // On success the caller is told only after both reports. On failure, below, it is
                // told first and the report follows.
                payCallback.onSuccess("Payment success.");
            }

            @Override
            public void onFail(String msg) {
                payCallback.onFail(msg);
                //send reyun pay report.
                org.json.JSONObject payJson = new org.json.JSONObject();
                try {
                    payJson.put("itemId", payParams.getItemId());
                    payJson.put("amount", mPrice);
                    mItemName = TextUtils.isEmpty(mItemName) ? "" : mItemName;
                    payJson.put("itemName", mItemName);
                    roleId = TextUtils.isEmpty(roleId)?"1":roleId;
                    payJson.put("roleId", roleId);
                    payJson.put("callbackInfo", payParams.getCallbackInfo());

                    //start belrevex global extendParams
                    payJson.put("count", "1"); //支付数量，暂不支持多个商品同时支付，暂时写死为1
                    serverId = TextUtils.isEmpty(serverId) ? "1" : serverId;
                    payJson.put("server_id", serverId);
                    payJson.put("userId", userLoginResponse.getUid());
                    roleLevel = !TextUtils.isEmpty(roleLevel) ? roleLevel : "1";
                    payJson.put("role_level", roleLevel);
                    payJson.put("order_id", callbackInfo);
                    payJson.put("pay_status", "fail");
                    payJson.put("fail_reason", TextUtils.isEmpty(msg) ? "" : msg);
                    payJson.put("currency", "USD");
                    ReYunImpl.track(UserExtDataKeys.Action.sdk_pay.name(), payJson);
                } catch (Exception e) {
                    LogUtil.e("send reyun error:" + e.getMessage());
                }

            }
        });

    }

    /**
     * Copies the list price and name for the item being bought into mPrice and mItemName for the
     * pay reports. The id match is exact and case-sensitive.
     */
    private void sendItemIdReplcace(PayParams payParams){
        try {
            String itemId = payParams.getItemId();
            // If the product list has not loaded yet, the loop throws. The catch then sets price 0
            // and the caller's item name, and a non-numeric price takes the same path, as does an
            // item that is not in the list. With duplicate ids, the last match wins.
            mPrice = 0L;
            mItemName = payParams.getItemName();
            for (Item item :  appstoreProducts) {
                if (itemId.equals(item.getItemId())){
                    mPrice = Long.parseLong(item.getPrice());
                    mItemName = item.getItemName();
                }
            }
        } catch (Exception e) {
            LogUtil.e("ItemId error:" + e.getMessage());
            mPrice  = 0L;
            mItemName = payParams.getItemName();
        }
    }


    /**
     * Looks up store prices for every item in appstoreProducts, writes price, priceLocal and
     * priceTag into matching items, and answers with the whole list as JSON. The answer goes
     * through a BELREVEX_GLOBALCommonCallback built from params[0] with the given function code. A
     * null list answers failure at once; a missing HLSdk returns with no answer.
     */
    private void getGoogleItemInfo(final int functionCode, final Object... params) {
        //国际服 商品价格信息
        if (appstoreProducts == null) {
            new BELREVEX_GLOBALCommonCallback(params[0]).process(functionCode, false, "商品id列表为空");
            return;
        }
        List<String> googleItems = new ArrayList<>();
        for (Item appStore : appstoreProducts) {
            googleItems.add(appStore.getItemId());
            LogUtil.i("googleItemID = " + appStore.getItemId());
        }
        if (HLSdk.getApi() == null) {
            return;
        }
        HLSdk.getApi().productInfo((Activity) getCurrentContext(), googleItems, new com.belrevex.overseas.sdk.api.ProductCallback() {
            @Override
            public void onProductInfo(List<com.belrevex.overseas.sdk.model.PayProduct> productInfo) {
                // Each store product updates the first item with the same id, and items the store
                // did not return keep their server values. currency ends as the priceLocal of the
                // last store product that matched; for example, matches for A then B leave B's.
                for (com.belrevex.overseas.sdk.model.PayProduct product: productInfo) {
                    for (Item appStore : appstoreProducts) {
                        if (product.getItemId().equals(appStore.getItemId())) {
                            currency = product.getPriceLocal();
                            appStore.setPrice(product.getPrice());
                            appStore.setPriceLocal(product.getPriceLocal());
                            appStore.setPriceTag(product.getPriceTag());
                            break;
                        }
                    }
                }
                Gson gson = new Gson();
                String appStoreProductsJson = gson.toJson(appstoreProducts);
                LogUtil.i("appStoreProducts :" + appStoreProductsJson);
                new BELREVEX_GLOBALCommonCallback(params[0]).process(functionCode, true, appStoreProductsJson);
            }

            @Override
            public void onFail(String msg) {
                LogUtil.i("productInfo onFail = " + msg);
                new BELREVEX_GLOBALCommonCallback(params[0]).process(functionCode, false, msg);
            }
        });
    }

    /**
     * Asks HLSdk for store data on every item id in appstoreProducts and hands the caller one
     * converted PayProduct per store product, without changing appstoreProducts. A null list fails
     * at once; a missing HLSdk returns without calling productCallback.
     */
    private void getGoogleItemInfo(final ProductCallback productCallback) {
        //国际服 商品价格信息
        if (appstoreProducts == null) {
            productCallback.onFail("商品id列表为空");
            return;
        }
        List<String> googleItems = new ArrayList<>();
        for (Item appStore : appstoreProducts) {
            googleItems.add(appStore.getItemId());
            LogUtil.i("googleItemID = " + appStore.getItemId());
        }
        if (HLSdk.getApi() == null) {
            return;
        }
        HLSdk.getApi().productInfo((Activity) getCurrentContext(), googleItems, new com.belrevex.overseas.sdk.api.ProductCallback() {
            @Override
            public void onProductInfo(List<com.belrevex.overseas.sdk.model.PayProduct> productInfo) {
                List<PayProduct> productList = new ArrayList<>();
                for (com.belrevex.overseas.sdk.model.PayProduct product : productInfo) {
                    PayProduct payProduct = new PayProduct();
                    payProduct.setItemId(product.getItemId());
                    payProduct.setPrice(product.getPrice());
                    payProduct.setPriceLocal(product.getPriceLocal());
                    payProduct.setPriceTag(product.getPriceTag());
                    productList.add(payProduct);
                    // Set on every product, so currency ends as the last product's priceLocal. An
                    // empty answer leaves it as it was and gives the caller an empty list.
                    currency = product.getPriceLocal();
                }
                LogUtil.i("ProductInfo :" + new Gson().toJson(productList));
                productCallback.onProductInfo(productList);
            }

            @Override
            public void onFail(String msg) {
                LogUtil.i("productInfo onFail = " + msg);
                productCallback.onFail(msg);
            }
        });
    }

    @Override
    public void accountManage(Context context, Object params) {
        super.accountManage(context, params);
        HLSdk.getApi().accountManage();
    }

    @Override
    public void setUserExtData(Context context, Map<String, String> params) {
        super.setUserExtData(context, params);
        // A copy is edited, so the caller's map stays unchanged. Zone and server keys are mirrored
        // so HLSdk gets both forms. For example, a map with only SERVER_ID 7 and SERVER_NAME S
        // gains ZONE_ID 7 and ZONE_NAME S, and one with only ZONE_ID 3 gains SERVER_ID 3.
        Map<String, String> userExtData = new HashMap<>(params);
        //全球服data区处理 data中包含zoneId或zoneName
        String zoneId =null;
        if(userExtData.containsKey("ZONE_ID")) zoneId =  userExtData.get("ZONE_ID");
        String zoneName =null;
        if(userExtData.containsKey("ZONE_NAME")) zoneName =  userExtData.get("ZONE_NAME");
        String extServerId = null;
        if(userExtData.containsKey("SERVER_ID")) extServerId=  userExtData.get("SERVER_ID");
        String serverName = null;
        if(userExtData.containsKey("SERVER_NAME")) serverName=  userExtData.get("SERVER_NAME");

        //全球服 - zoneId,key扁平(如数据只传zoneId或zoneName)
        if(!TextUtils.isEmpty(zoneId)) {
            userExtData.put("SERVER_ID",zoneId);
        } //数据zoneId 赋值路口serverId
        if(!TextUtils.isEmpty(zoneName)) {
            userExtData.put("SERVER_NAME",zoneName);
        } //数据zoneName赋值口serverName

        //全球服 - serverId,serverName(如数据只传serverId或serverName)
        if(!TextUtils.isEmpty(extServerId)) {
            userExtData.put("ZONE_ID",extServerId);
        } //数据serverId 赋值路口zoneId
        if(!TextUtils.isEmpty(serverName)) {
            userExtData.put("ZONE_NAME",serverName);
        } //数据serverName赋值口zoneName


        String action = userExtData.get("ACTION");
        // Past this point nothing is reported unless an ACTION is present; the base class has
        // already received the data.
        if (action == null || !userExtData.containsKey("ACTION")) return;
        //VIP等级解析.vip上报类型为时int
        String vipStr = userExtData.get("VIP");
        try {
            // VIP 5 gives 5. A missing value gives 0, and text such as 5a fails to parse and also
            // gives 0.
            mVip = TextUtils.isEmpty(vipStr) ? 0 : Integer.parseInt(vipStr);
        } catch (Exception e) {
            LogUtil.e("vip error:"+e.getMessage());
            mVip = 0;
        }
        // The map's ACTION is replaced with the matching HLSdk ActionType. The local action keeps
        // the caller's code, which the routing and the ReYun and AppsFlyer helpers below test.
        // Other actions keep their ACTION unchanged.
        if ("1".equals(action)) {
            // serverId comes from the ZONE_ID the caller passed, else from the SERVER_ID that the
            // code mirrors to it.
            serverId = TextUtils.isEmpty(zoneId) ? extServerId : zoneId;
            // A missing ROLE_ID or ROLE_LEVEL sets the field to null; the payment reports later
            // turn that back into "1".
            roleId = userExtData.get("ROLE_ID");
            roleLevel = userExtData.get("ROLE_LEVEL");
            userExtData.put("ACTION",ActionType.ENTER_SERVER.getType());
        } else if ("2".equals(action)) {
            //服务器信息处理角色信息
            roleLevel = userExtData.get("ROLE_LEVEL");
            userExtData.put("ACTION",ActionType.LEVEL_UP.getType());
        } else if ("3".equals(action)) {
            //服务器信息角色信息
            roleId = userExtData.get("ROLE_ID");
            userExtData.put("ACTION",ActionType.CREATE_ROLE.getType());
        } else if ("oversea_custom".equals(action)) {
            userExtData.put("ACTION",ActionType.CUSTOM.getType());
        }

        /**
         * af_ 前缀或 _af 后缀的事件只上报 AppSflyer。
         */
        if(action.startsWith("af_") || action.endsWith("_af")) {
            //AF 扩展报送
            appSfylerDataSend(context, userExtData, action);
        }else {
            //基础上报
            if(UserExtDataKeys.BASE_ATION_LIST.contains(action)) {
                //AF 基础报送
                appSfylerBasisData(context, userExtData, action);
            }else{
                //AF 扩展报送
                appSfylerDataSend(context, userExtData, action);
            }
            //ReYun 。事件名被转化具有区分度的事件名。
            reyunDataSend(userExtData, action);
            //Hlsdk SendUserExtData
            try {
                // Reached only by actions without the af_ prefix or _af suffix, after the
                // AppsFlyer and ReYun reports. For example, action af_tutorial goes only to
                // AppsFlyer with every map entry as an event value. Action 1 sends the base
                // AppsFlyer event if it is listed in BASE_ATION_LIST, then ReYun enter_server,
                // then HLSdk with ACTION rewritten. context must be an Activity, and failures are
                // logged.
                HLSdk.getApi().setUserExtData((Activity) context, userExtData);
            } catch (Exception e) {
                LogUtil.e("unknown error:" + e.getMessage());
            }
        }
    }

    /**
     * ReYun 基础收集事件
     * @param userExtData 参数
     */
    public void reyunDataSend(Map<String, String> userExtData,String action){
        // Maps the caller's codes 1, 2 and 3 to the ReYun events enter_server, level_up and
        // create_role. The whole map is sent as properties, including the ACTION already rewritten
        // for HLSdk. Any other action sends nothing.
        org.json.JSONObject reyunJo;
        try {
            reyunJo = new org.json.JSONObject(userExtData);
            if ("1".equals(action)) {
                ReYunImpl.track("enter_server", reyunJo);
            } else if("2".equals(action)){
                ReYunImpl.track("level_up",reyunJo);
            } else if("3".equals(action)){
                ReYunImpl.track("create_role",reyunJo);
            }
        } catch (Exception e) {
            LogUtil.e("reyun basis Exception:"+e.getMessage());
        }
    }

    /**
     * AppSflyer 数据收集：基础
     * @param userExtData 参数
     */
    public void appSfylerBasisData(Context context,Map<String, String> userExtData,String action) {
        // Only the caller's codes 1, 2 and 3 send an event, and it carries af_success alone rather
        // than the map's data. Nothing is sent while mAfClient is false.
        if (mAfClient) {
            try {
                LogUtil.i( "AF基础报送(含af_)送参数:" + "key=" + action + "，value=" + userExtData);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("af_success", "true");
                if ("1".equals(action)) {
                    AppsflyerUtil.logEvent(context, "enter_server", params);
                } else if ("2".equals(action)) {
                    AppsflyerUtil.logEvent(context, "level_up", params);
                } else if ("3".equals(action)) {
                    AppsflyerUtil.logEvent(context, "create_role", params);
                }
            } catch (Exception e) {
                LogUtil.e( "appsflyer BasisData send Exception:" + e.getMessage());
            }
        }
    }

    /**
     * AppSflyer 数据收集：扩展
     * @param userExtData 参数
     */
    public void appSfylerDataSend(Context context, Map<String, String> userExtData,String action) {
        try {
            LogUtil.i("AF扩展报送(含af_)送参数:" + "key=" + action + "，value=" + userExtData);
            // Unlike the base events, this runs whether or not mAfClient is set. The raw action is
            // the event name, every map entry becomes an event value, and the inherited
            // currentContext is used rather than the context argument.
            Map<String, Object> params = new HashMap<String, Object>(userExtData);
            AppsflyerUtil.logEvent(currentContext, action, params);
        } catch (Exception e) {
            LogUtil.e( "appsflyer data send Exception:" + e.getMessage());
        }
    }

    /**
     * 获取商品信息
     */
    private void getItemsList(String channelCode, AsyncHttpResponse asyncHttpResponse) {
        LogUtil.i("getItemsList");
        LogUtil.i(buildPackageInfo.getChargeOpenApiUrl() + "/getItemsList.hl");
        // Posts channelId to /getItemsList.hl under the charge API URL, with no progress dialog.
        // The response reaches asyncHttpResponse, where resultCode 1 marks a received reply.
        // getCurrentContext is cast to Activity for the task.
        Map<String, String> pramas = new HashMap<>();
        pramas.put("channelId", channelCode);
        HttpTask httpTask = new HttpTask((Activity) getCurrentContext(), asyncHttpResponse).setUrl(buildPackageInfo.getChargeOpenApiUrl() + "/getItemsList.hl").setPost(true)
                .setParams(pramas).setShowProgressDialog(false);
        httpTask.executeOnHttpTaskExecutor();
    }

    /**
     * json字符串转为TreeMap
     */
    private TreeMap<String, String> json2TreeMap(String json) {
        //把json字符串转为Map
        JSONObject jsonObject = JSON.parseObject(json);
        // Copies every entry into a key-sorted TreeMap of strings, turning null values into empty
        // text; for example, {"b":1,"a":null} gives {a="", b="1"}.
        Map<String, Object> jsonMap = new HashMap<>(jsonObject);
        //按照字母排序
        TreeMap<String, String> treeMap = new TreeMap<>();
        for (Map.Entry<String, Object> map : jsonMap.entrySet()) {
            Object object = map.getValue();
            treeMap.put(map.getKey(), object == null ? "" : object.toString());
        }
        return treeMap;
    }

    @Override
    public void getProductInfo(List<String> productIds, final ProductCallback productCallback) {
        super.getProductInfo(productIds, productCallback);
        // Uses the cached appstoreProducts when present and otherwise fetches the list first.
        // Unlike the list request in applicationInit, a transport error, body code 1, a missing
        // appstoreProducts array or a parse error all reach productCallback.onFail here.
        try {
            final AsyncHttpResponse asyncHttpResponse = new AsyncHttpResponse() {
                @Override
                public void getMsg(int resultCode, String msg) {
                    LogUtil.i("msg" + msg);
                    if (resultCode != 1) {
                        productCallback.onFail(msg);
                        return;
                    }
                    try {
                        org.json.JSONObject json = new org.json.JSONObject(msg);

                        String code = json.getString("code");
                        if("1".equals(code)){
                            productCallback.onFail(msg);
                            return;
                        }
                        if (json.isNull("appstoreProducts")) {
                            productCallback.onFail(msg);
                            return;
                        }
                        JSONArray appstoreProductsArray = json.getJSONArray("appstoreProducts");
                        Type type = new TypeToken<List<Item>>() {
                        }.getType();
                        Gson gson = new Gson();
                        appstoreProducts = gson.fromJson(appstoreProductsArray.toString(), type);

                        for (Item item : appstoreProducts) {
                            LogUtil.i("去中文版服务器 获取的googleItemID = " + item.getItemId());
                        }
                        LogUtil.i("appStoreProductsArray" + appstoreProductsArray.toString());
                        LogUtil.i("appStoreProducts" + appstoreProducts.toString());
                        getGoogleItemInfo(productCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        productCallback.onFail(e.getMessage());
                    }

                }
            };
            //获取商品列表
            if (appstoreProducts != null) {
                getGoogleItemInfo(productCallback);
            } else {
                getItemsList("" + buildPackageInfo.getChannelInfo().getId(), asyncHttpResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            productCallback.onFail(e.getMessage());
        }


    }

    @Override
    public void reportData(String event, TreeMap<String, String> parms) {
        super.reportData(event, parms);
        try {
            // Any exception, including one from a missing HLSdk, is printed and dropped, so the
            // base class report still stands.
            HLSdk.getApi().reportData(event, parms);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean hasAccountManage() {
        // Always true, matching the accountManage override that forwards to HLSdk.
        return true;
    }

    @Override
    public void supportShortterm(final ThirdPayCallback callback) {
        super.supportShortterm(callback);
        try {
            // An exception while asking HLSdk answers false, so the callback gets a result on this
            // path too.
            HLSdk.getApi().supportThirdPayShorttermOrCashcard(getCurrentContext(), new com.belrevex.overseas.sdk.api.ThirdPayCallback() {
                @Override
                public void result(boolean isSupport) {
                    callback.result(isSupport);
                }
            });
        } catch (Exception e) {
            callback.result(false);
            e.printStackTrace();
        }
    }

    @Override
    public void facebookShare(FacebookShareType type, FaceBookShareData data, final FacebookShareCallback callback) {
        super.facebookShare(type, data, callback);

        // Without a callback nothing happens, since every outcome is reported through it. Missing
        // type or data, or a share object that cannot be built, reports data err.
        if (callback == null) return;
        if (type == null || data == null) {
            callback.onError("data err");
            return;
        }
        FaceBookShare faceBookShare = getFaceBookShare(type, data);
        if (faceBookShare == null) {
            callback.onError("data err");
            return;
        }
        com.belrevex.overseas.sdk.api.FacebookShareCallback sdkCallback = new com.belrevex.overseas.sdk.api.FacebookShareCallback() {
            @Override
            public void onSuccess(String s) {
                callback.onSuccess(s);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(String s) {
                callback.onError(s);
            }
        };
        // Each type calls its own HLSdk share method, and an exception from that call is passed to
        // onError.
        if (type == FacebookShareType.IMAGE) {
            try {
                HLSdk.getApi().FacebookShareImage(faceBookShare, sdkCallback);

            } catch (Exception e) {
                callback.onError(e.getMessage());
            }
        } else if (type == FacebookShareType.LINK) {
            try {
                HLSdk.getApi().FacebookShareLink(faceBookShare, sdkCallback);
            } catch (Exception e) {
                callback.onError(e.getMessage());
            }
        } else if (type == FacebookShareType.VIDEO) {
            try {
                HLSdk.getApi().FacebookShareVideo(faceBookShare, sdkCallback);
            } catch (Exception e) {
                callback.onError(e.getMessage());
            }
        }
    }

    /**
     * filePath is an image file for IMAGE, the link URL for LINK and a video file for VIDEO.
     * BitmapFactory.decodeFile returns null rather than throwing when a file cannot be decoded, so
     * a bad image path reaches HLSdk as a null photo.
     */
    @Override
    public void facebookShare(FacebookShareType type, String filePath, final FacebookShareCallback callback) {
        super.facebookShare(type, filePath, callback);

        com.belrevex.overseas.sdk.api.FacebookShareCallback sdkCallback = new com.belrevex.overseas.sdk.api.FacebookShareCallback() {
            @Override
            public void onSuccess(String s) {
                callback.onSuccess(s);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(String s) {
                callback.onError(s);
            }
        };
        if (type == FacebookShareType.IMAGE) {
            try {

                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                FaceBookShare faceBookShare = new FaceBookShare();
                faceBookShare.andPhotos(bitmap);
                HLSdk.getApi().FacebookShareImage(faceBookShare, sdkCallback);
            } catch (Exception e) {
                callback.onError(e.getMessage());
            }
        } else if (type == FacebookShareType.LINK) {
            try {
                FaceBookShare faceBookShare = new FaceBookShare();
                faceBookShare.setUrl(filePath);
                HLSdk.getApi().FacebookShareLink(faceBookShare, sdkCallback);
            } catch (Exception e) {
                callback.onError(e.getMessage());
                e.printStackTrace();
            }
        } else if (type == FacebookShareType.VIDEO) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the video is shared through a content URI from FileProvider. Its
                // authority is the package name plus .file.global and must match a provider
                // declared in the manifest, or getUriForFile throws. Older releases use a file
                // URI.
                Uri uri = FileProvider.getUriForFile(getCurrentContext(), getCurrentContext().getPackageName() + ".file.global", new File(filePath));
                facebookShareVideo(uri, sdkCallback);
            } else {
                Uri uri = Uri.fromFile(new File(filePath));
                facebookShareVideo(uri, sdkCallback);
            }
        }
    }

    /**
     * Errors go to sdkCallback, which forwards them to the caller's onError.
     */
    private void facebookShareVideo(Uri uri, com.belrevex.overseas.sdk.api.FacebookShareCallback sdkCallback) {
        try {
            FaceBookShare faceBookShare = new FaceBookShare();
            faceBookShare.setUri(uri);
            HLSdk.getApi().FacebookShareVideo(faceBookShare, sdkCallback);
        } catch (Exception e) {
            e.printStackTrace();
            sdkCallback.onError(e.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Context context,Configuration newConfig) {
        super.onConfigurationChanged(context,newConfig);
        // The base class is told first in every case; HLSdk is told only when initialized.
        IHLSdk hlSdk = HLSdk.getApi();
        if (hlSdk != null) hlSdk.onConfigurationChanged(context,newConfig);
    }

    @Override
    public Map<Integer, String> getSpecialFunctionCodes() {
        // Builds a new map on each call, pairing each code that invokeSpecialFunction handles with
        // a description for the caller.
        Map<Integer, String> functionsMap = new HashMap<>();
        functionsMap.put(111,"设置深度链接回调");
        functionsMap.put(112,"系统分享文字与链接");
        functionsMap.put(113,"系统分享单张图片");
        functionsMap.put(114,"系统分享多张图片");
        functionsMap.put(115,"系统分享其他文件");
        functionsMap.put(8,"AF报送");
        //全球服
        functionsMap.put(120,"XG初始化");
        functionsMap.put(121,"XG更新标签");
        functionsMap.put(122,"XG删除标签");
        functionsMap.put(123,"XG查询标签");
        functionsMap.put(124,"XG清空标签");
        functionsMap.put(125,"XG取消推送");
        functionsMap.put(126,"XG上传日志");
        functionsMap.put(127,"XG获取token");
        //ai help crm 用户信息设置
        functionsMap.put(128,"XG设置CRM用户信息");
        return functionsMap;
    }
    /**
     * Codes are checked one after another by separate ifs, and because the codes differ, only the
     * matching block does work. Code 111 is handled before the try. Every later block sits in one
     * try, so a wrong count or type in params for code 8 or codes 112 to 128 ends the call with a
     * log entry.
     */
    @Override
    public void invokeSpecialFunction(int functionCode, Object... params) {
        super.invokeSpecialFunction(functionCode, params);
        LogUtil.d("functionCode" + functionCode + ",params:" + (params == null ? "null" : "" + params.length));

        // The deep-link callback is registered under code 111, as getSpecialFunctionCodes lists
        // it, and the callback is later invoked with 111.
        if (functionCode == 111 && params != null && params.length > 0) {
            if (params[0] != null && params[0] instanceof CommonCallback) {
                deepLinkCall = ((CommonCallback) params[0]);
            }
        }
        try {
            //分享方法
            if (functionCode == 112) {
                // params[0] is the title and params[1] the text; both are cast to String.
                if (params != null && params.length > 0) {
                    LogUtil.d("分享文字与链接 params: title:" + params[0] + ",TextContext:" + params[1]);
                    new ShareUtils.Builder((Activity) currentContext)
                            .setContentType("text/plain")
                            .setShareTitle((String) params[0])
                            .setShareTextContent((String) params[1])
                            .build().shareBySystem();
                }
            }

            if (functionCode == 113) {//单图分享
                LogUtil.d("分享单张图片 params: title:" + params[0] + ",TextContext:" + params[1]);
                // params[0] must be a String title and params[1] the image Uri.
                new ShareUtils.Builder((Activity) currentContext)
                        .setContentType("image/*")
                        .setShareTitle((String) params[0])
                        .setShareFileUri((Uri) params[1])
                        .build().shareBySystem();
            }

            if (functionCode == 114) {//多图分享
                // params[1] is an ArrayList of image Uris, handed as is to the share builder.
                LogUtil.d("分享多张图片 params: title:" + params[0] + ",TextContext:" + ((ArrayList) params[1]).size());
                new ShareUtils.Builder((Activity) currentContext)
                        .setContentType("image/*")
                        .setShareTitle((String) params[0])
                        .setShareUriList((ArrayList) params[1])
                        .build().shareBySystem();
            }

            if (functionCode == 115) {//其它文件/视频分享
                LogUtil.d("分享其他文件 params: title:" + params[0] + ",TextContext:" + params[1]);
                // String.valueOf lets any title object through, and a null title becomes the text
                // null; params[1] is the file Uri.
                new ShareUtils.Builder((Activity) currentContext)
                        .setContentType("*/*")
                        .setShareTitle(String.valueOf(params[0]))
                        .setShareFileUri((Uri) params[1])
                        .build().shareBySystem();
            }

            if (functionCode == 8) {    //暴露oversea sdk af报送功能接口。给到的参数为 key value ，进行海外af 报送。
                if (params == null || params.length < 1) return;
                LogUtil.i("AF报送参数:" + params.toString());
                // The event name is also the only key of the value map; for example,
                // ("level_done", "12") sends event level_done with {level_done=12}. Unlike the
                // other AppsFlyer events, this one does not check mAfClient.
                String eventName = (String) params[0];
                String eventValue = (String) params[1];
                Map<String, Object> afData = new HashMap<>();
                afData.put(eventName, eventValue);
                AppsflyerUtil.logEvent(currentContext, eventName, afData);
            }

            //全球服 初始化信鸽推送
            if (functionCode == 120) {
                if (params == null || params.length <= 0) return;
                if (params[0] == null) return;
                if (!(params[0] instanceof CommonCallback)) return;
                final CommonCallback callback = (CommonCallback) params[0];
                LogUtil.i("调用了信鸽初始化");
                // The callback's first argument marks the push kind: 1 for a clicked notification,
                // 2 for a notification message and 3 for a text message, each with its fields in a
                // JSONObject. A JSON error drops that one event.
                HLSdk.onPushCallback((Activity) currentContext, new PushCallback() {
                    @Override
                    public void onNotifactionClickedResult(PushNotifactionClickedResult pushNotifactionClickedResult) {
                        org.json.JSONObject result = new org.json.JSONObject();
                        try {
                            result.put("title", pushNotifactionClickedResult.getTitle());
                            result.put("content", pushNotifactionClickedResult.getContent());
                            result.put("customContent", pushNotifactionClickedResult.getCustomContent());
                            result.put("activityName", pushNotifactionClickedResult.getActivityName());
                            result.put("msgId", pushNotifactionClickedResult.getMsgId());
                            LogUtil.i("信鸽推送带点击通知");
                            callback.process(1, true, result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNotifactionMessage(PushNotifactionResult pushNotifactionResult) {
                        org.json.JSONObject result = new org.json.JSONObject();
                        try {
                            result.put("title", pushNotifactionResult.getTitle());
                            result.put("content", pushNotifactionResult.getContent());
                            result.put("customContent", pushNotifactionResult.getCustomContent());
                            result.put("activity", pushNotifactionResult.getActivity());
                            LogUtil.i("信鸽推送消息通知");
                            callback.process(2, true, result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onTextMessage(PushTextResult pushTextResult) {
                        org.json.JSONObject result = new org.json.JSONObject();
                        try {
                            result.put("title", pushTextResult.getTitle());
                            result.put("content", pushTextResult.getContent());
                            result.put("customContent", pushTextResult.getCustomContent());
                            LogUtil.i("信鸽推送文字通知");
                            callback.process(3, true, result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            //XG “更新”标签。
            if (functionCode == 121) {
                if (params == null || params.length < 1) return;
                // Tags must come as a String[]; anything else is ignored without a result.
                if(params[0] instanceof String[]) {
                    String[] tags = (String[]) params[0];
                    HLSdk.updateTags((Activity) currentContext, tags);
                }
            }

            //XG “删除”标签
            if (functionCode == 122) {
                if (params == null || params.length < 1) return;
                // Same String[] rule as code 121.
                if(params[0] instanceof String[]) {
                    String[] tags = (String[]) params[0];
                    HLSdk.removeTags((Activity) currentContext, tags);
                }
            }

            //XG 查询标签
            if (functionCode == 123) {
                if (params == null || params.length <= 0) return;
                if (params[0] == null) return;
                if (!(params[0] instanceof CommonCallback)) return;
                final CommonCallback callback = (CommonCallback) params[0];
                // The tags arrive as a JSON string with code 0.
                HLSdk.queryTags((Activity) currentContext, new PushTagsCallback() {
                    @Override
                    public void onTagsResult(String tagsJsonStr) {
                        callback.process(0, true, tagsJsonStr);
                    }
                });
            }

            //XG “清空”标签
            if (functionCode == 124) {
                HLSdk.clearTags((Activity) currentContext);
            }

            //XG 取消推送
            if (functionCode == 125) {
                HLSdk.cancelAllNotifaction((Activity) currentContext);
            }

            //信鸽上传日志
            if (functionCode == 126){
                HLSdk.uploadXGLog((Activity) currentContext);
            }

            //获取XG token
            if (functionCode == 127) {
                // The token is read before the callback checks, so it is fetched even when no
                // callback is passed; a valid callback receives it with code 0.
                String token =HLSdk.getXGToken((Activity) currentContext);
                if (params == null || params.length <= 0) return;
                if (params[0] == null) return;
                if (!(params[0] instanceof CommonCallback)) return;
                ((CommonCallback) params[0]).process(0, true, token);
            }

            //ai help crm 用户信息设置
            if (functionCode == 128) {
                if (params == null || params.length <1) return;
                // params[0] must be a Map and params[1] a Boolean saying whether to upload the
                // user; other types return without a call.
                if ((!(params[0] instanceof Map)) || (!(params[1] instanceof Boolean))) return;
                Map<String,Object> map =  (Map<String, Object>) params[0];
                boolean isUploadUser = (Boolean) params[1];
                 HLSdk.setAiHelpCRMUserInfo((Activity) currentContext,map,isUploadUser);
                return;
            }
        } catch (Exception e) {
            LogUtil.e("系统分享异常:" + e);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the Activity's intent lets later getIntent calls see the new one. The
        // OpenInstall wake-up check then runs on the new intent, and its result overwrites
        // channelCode and bindData for later logins.
        if ((intent != null) && (getCurrentContext() instanceof Activity)) {
            ((Activity) getCurrentContext()).setIntent(intent);
        }

        try {
            openInstallKey = channelConfigJson.getString("openInstallKey");
            if (!Strings.isNullOrEmpty(openInstallKey)) {
                OpenInstall.getWakeUp(intent, new AppWakeUpAdapter() {
                    @Override
                    public void onWakeUp(AppData appData) {
                        //获取渠道数据
                        channelCode = appData.getChannel();
                        bindData = appData.getData();
                        LogUtil.d("onNewIntent openInstallAppdata:" + appData.toString());
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e("openInstall onNewIntent exception:" + e);
        }
    }

    private FaceBookShare getFaceBookShare(FacebookShareType type, FaceBookShareData data) {
        FaceBookShare faceBookShare;
        // Fields of data are copied into a FaceBookShare by a JSON round trip before images and
        // video are added. IMAGE needs at least one path; each path is decoded and added as a
        // photo, and an exception returns null. VIDEO needs a video path, adds the first image
        // path if there is one, ignoring errors, and sets the video Uri by the same rule as the
        // path-based share. Other types return the copied object as is, and a null return becomes
        // data err.
        faceBookShare = JSON.parseObject(JSON.toJSONString(data), FaceBookShare.class);
        if (type == FacebookShareType.IMAGE) {//图片分享
            List<String> imagePaths = data.getBitMap();
            if (imagePaths == null || imagePaths.isEmpty()) return null;
            for (String path : imagePaths) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    faceBookShare.andPhotos(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        if (type == FacebookShareType.VIDEO) { //视频分享
            String videoPath = data.getVideoPath();
            if (TextUtils.isEmpty(videoPath)) return null;
            List<String> imagePaths = data.getBitMap();
            if (imagePaths != null && imagePaths.size() > 0) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(0));
                    faceBookShare.andPhotos(bitmap);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getCurrentContext(), getCurrentContext().getPackageName() + ".file.global", new File(videoPath));
            } else {
                uri = Uri.fromFile(new File(videoPath));
            }
            faceBookShare.setUri(uri);
        }
        return faceBookShare;
    }

    /**
     * 获取配置文件boolean 类型，解析失败时返回 true
     * @param extendInfo 配置json，其value字段为子json
     * @param key 子json中的键
     */
    private boolean getInitResBooleanValue(String extendInfo, String key) {
        // Parses the outer JSON, then its value member as nested JSON, and compares the key's text
        // with true, ignoring case. For example, {"value":"{\"afClient\":\"TRUE\"}"} gives true. A
        // missing key compares null and gives false, and only an exception gives true.
        try {
            JSONObject jsonObject =JSON.parseObject(extendInfo);
            String valueStr = jsonObject.getString("value");
            JSONObject  childJson = JSON.parseObject(valueStr);
            String result = childJson.getString(key);
            return  "true".equalsIgnoreCase(result);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private void xgFun(){

    }
}
