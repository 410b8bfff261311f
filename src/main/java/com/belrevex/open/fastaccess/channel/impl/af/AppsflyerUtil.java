/*
 * Wraps the AppsFlyer SDK with static state shared by all callers. init stores the key; an empty
 * key stops before any SDK setup, so isInit stays false and start, getAppsFlyerUID and logEvent do
 * nothing or return "". With a key it installs a conversion listener that only logs, subscribes to
 * deep links, sets the host and starts the SDK. start must follow init to pass the OAID and begin
 * tracking. A found deep link is handed through reportDeepLinkValue to FastSdk.setUserExtData as
 * an "appsflyerLink" action.
 */
package com.belrevex.open.fastaccess.channel.impl.af;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.access.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.tencent.android.tpns.mqtt.util.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AppsflyerUtil {
    private static final String TAG = "appsflyer---";
    /**
     * Overwritten on every init, even with an empty key, and checked by logEvent.
     */
    private static String appKey = "";
    /**
     * Becomes true only when init gets past the empty-key check; start and getAppsFlyerUID test
     * it.
     */
    private static boolean isInit = false;
    private static AppsflyerUtil appsflyerUtil;
    /**
     * Raised after any found deep link is reported. A deferred link that arrives while it is
     * raised is skipped and lowers it, so a direct link followed by a deferred one reports only
     * the direct one.
     */
    static boolean deferred_deep_link_processed_flag = false;


    /**
     * Created on first call and shared; the instance holds no state of its own because all fields
     * are static.
     */
    public static AppsflyerUtil getInstance() {
        if (appsflyerUtil == null) {
            synchronized (AppsflyerUtil.class) {
                appsflyerUtil = new AppsflyerUtil();
            }
        }
        return appsflyerUtil;
    }

    public void init(final Context context, String appflyerKey) {

        // Stored before the check so that logEvent also sees an empty key and refuses to send.
        appKey = appflyerKey;
        if(TextUtils.isEmpty(appflyerKey)) {
            LogUtil.i("appsflyer not configured");
            return;
        }
        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // 返回获取归因和再归因数据
                try {
                    LogUtil.d("onConversionDataSuccess: " + JSON.toJSONString(conversionData));
                    // A missing af_status makes requireNonNull throw, and the catch prints it;
                    // both outcomes only log.
                    if (Objects.requireNonNull(conversionData.get("af_status")).toString().equals("Organic")) {
                        LogUtil.d(TAG, "Conversion: This is an organic install.");
                    } else {
                        LogUtil.d("appsflyerConversion");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                //错误信息回调
                LogUtil.d(TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                //深度链接
                LogUtil.d(TAG, "onAppOpenAttribution: This is fake call.");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtil.d(TAG, "error onAttributionFailure : " + errorMessage);
            }
        };
        // The deep-link subscription and host are set up before init, on the same SDK instance.
        setSubScribeDeepLink(context, appsFlyerLib);
        appsFlyerLib.setHost("", "appsflyer-cn.com");
        appsFlyerLib.init(appflyerKey, conversionListener, context);
        isInit = true;
        LogUtil.d(TAG, "sdk ation AppsFlyer init success");
    }

    @SuppressWarnings("All")
    private void setSubScribeDeepLink(final Context context, AppsFlyerLib appsFlyerLib) {
        appsFlyerLib.setDebugLog(true);
        // A zero minimum gap lets the SDK count launches that follow each other closely as
        // separate sessions.
        appsFlyerLib.setMinTimeBetweenSessions(0);
        AppsFlyerLib.getInstance().setAppInviteOneLink("H5hv");
        appsFlyerLib.subscribeForDeepLink(new DeepLinkListener() {
            @Override
            public void onDeepLinking(DeepLinkResult deepLinkResult) {
                DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
                if (dlStatus == DeepLinkResult.Status.FOUND) {
                    //获取深度链接对象
                    LogUtil.d("Deep link found");
                    DeepLink deepLinkObj = deepLinkResult.getDeepLink();
                    // A null deep-link object makes toString throw, and the catch ends handling
                    // before isDeferred is reached.
                    try {
                        LogUtil.d("The DeepLink data is: " + deepLinkObj.toString());
                    } catch (Exception e) {
                        LogUtil.d("DeepLink data came back null");
                        return;
                    }

                    // 是否为延时深度连接
                    if (deepLinkObj.isDeferred()) {
                        LogUtil.d("This is a deferred deep link");
                        // 是否处理
                        if (deferred_deep_link_processed_flag) {
                            LogUtil.d("Deferred deep link was already processed by GCD. This iteration can be skipped.");
                            deferred_deep_link_processed_flag = false;
                            return;
                        }
                    } else {
                        LogUtil.d("This is a direct deep link");
                    }

                    // Extract deep link value and route user to deep link content
                    // 提取深度链接值并将用户定向到深度链接内容
                    try {
                        String deepLinkJson = JSON.toJSONString(deepLinkObj);
                        String deeplinkValue = deepLinkObj.getDeepLinkValue();

                        LogUtil.d("The DeepLink will route to: " + deeplinkValue);
                        // 是否处理
                        deferred_deep_link_processed_flag = true;
                        reportDeepLinkValue(context, deeplinkValue, deepLinkJson);
                    } catch (Exception e) {
                        LogUtil.d("There's been an error: " + e.toString());
                    }

                } else if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
                    LogUtil.d("Deep link not found");
                } else {
                    LogUtil.d("There was an error getting Deep Link data: " + deepLinkResult.getError().toString());
                }
            }
        });

    }


    /**
     * Returns "" until init has run with a key.
     */
    public static String getAppsFlyerUID(Context context) {
        if(isInit) {
            return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        }
        return "";
    }

    /**
     * af开始监听激活或安装
     * @param context
     */
    public static void start(Context context) {
        // The OAID is passed to the SDK before start so the install report can include it.
        if(isInit) {
            //设置OAID
            AppsFlyerLib.getInstance().setOaidData(AccessHttpService.getData("oaid"));
            AppsFlyerLib.getInstance().start(context);
            //设置日志开关
            AppsFlyerLib.getInstance().setDebugLog(true);
            LogUtil.i("appsflyer init succ");
        }
    }

    /**
     * Gated by appKey rather than isInit; a non-empty key means init got past its check, so the
     * SDK was set up.
     */
    public static void logEvent(Context context,String eventName, Map<String,Object> values) {
        if(!TextUtils.isEmpty(appKey)) {
            LogUtil.i("appsflyer submitted key:" +eventName);
            AppsFlyerLib.getInstance().logEvent(context, eventName, values);
        } else {
            LogUtil.i("appsflyerKey is null");
        }
    }

    private void reportDeepLinkValue(Context context ,String deepLinkValue, String deepLinkJson)   {
        LogUtil.i(TAG, "deepLinkValue:" + deepLinkValue + "deepLinkJson:" + deepLinkJson);
        // 将深度链接值作为用户扩展数据上报
        HashMap<String, String> param = new HashMap<>();
        param.put("ACTION", "appsflyerLink");
        String data = deepLinkValue;
        // An empty deep-link value is reported as the literal text "deepLinkValue", so CLASSFIELD
        // is never empty.
        data = Strings.isEmpty(data) ? "deepLinkValue" : data;
        param.put("CLASSFIELD", data);
        FastSdk.setUserExtData(context, param);
    }

}
