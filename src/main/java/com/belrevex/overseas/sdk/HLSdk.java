package com.belrevex.overseas.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.application.OldProcessApplicationImpl;
import com.belrevex.overseas.sdk.api.ExitCallback;
import com.belrevex.overseas.sdk.api.FacebookShareCallback;
import com.belrevex.overseas.sdk.api.IHLSdk;
import com.belrevex.overseas.sdk.api.InitCallback;
import com.belrevex.overseas.sdk.api.LoginCallback;
import com.belrevex.overseas.sdk.api.OverseaLogin;
import com.belrevex.overseas.sdk.api.PayCallback;
import com.belrevex.overseas.sdk.api.ProductCallback;
import com.belrevex.overseas.sdk.api.SendBICallback;
import com.belrevex.overseas.sdk.api.Subject;
import com.belrevex.overseas.sdk.api.ThirdPayCallback;
import com.belrevex.overseas.sdk.login.OverseaLoginImp;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.ChannelInfo;
import com.belrevex.overseas.sdk.model.GoodsInfo;
import com.belrevex.overseas.sdk.model.ServerPayType;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.facebookshare.FaceBookShare;
import com.belrevex.overseas.sdk.module.thirdpartylogins.twitter.TwitterLogin;
import com.belrevex.overseas.sdk.observer.FirebaseReportObserver;
import com.belrevex.overseas.sdk.pay.OverseaPayImp;
import com.belrevex.overseas.sdk.service.BIPollingService;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.share.ShareUtils;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.Util;
import com.belrevex.overseas.sdk.xgpush.PushCallback;
import com.belrevex.overseas.sdk.xgpush.PushHandler;
import com.belrevex.overseas.sdk.xgpush.PushTagsCallback;
import com.belrevex.overseas.sdk.xgpush.PushTagsHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The SDK: init against the SDK server, then the API the channel layer reaches through getApi()
 * (login and account screens, pay, event reports, Facebook share, BI records). Push goes to the
 * channel's XGUtils by reflection, since the SDK does not link to it.
 */
public class HLSdk implements IHLSdk {

    private static final String XG_UTILS = "com.belrevex.open.fastaccess.xgpush.XGUtils";
    /**
     * The tag group the SDK's tags live in; XGUtils clears and deletes in the same group.
     */
    private static final String XG_TAG_GROUP = "hoolaisdk";

    /**
     * Null until init has succeeded.
     */
    public static HLSdk instance;
    public static boolean initSuccess;
    public static String googleADID;
    /**
     * Event reports of the SDK (login, purchase, role data); FirebaseReportObserver listens.
     */
    public static Subject userExtReporter;

    private static Activity gameActivity;
    private static String serverId;
    private static String zoneId;

    private final OverseaLogin login;
    private final OverseaPayImp pay;

    private HLSdk(Activity activity, final LoginCallback loginCallback) {
        userExtReporter = new Subject();
        new FirebaseReportObserver(activity.getApplicationContext(), userExtReporter);
        // The heartbeat runs while a user is logged in.
        LoginCallback sdkLoginCallback = new LoginCallback() {
            @Override
            public void onLoginSuccess(User user) {
                BIPollingService.startPollingService(gameActivity, BIPollingService.BEAT_SECONDS);
                loginCallback.onLoginSuccess(user);
            }

            @Override
            public void onLoginFailed(String msg) {
                loginCallback.onLoginFailed(msg);
            }

            @Override
            public void onLogout() {
                BIPollingService.stopPollingService(gameActivity);
                loginCallback.onLogout();
            }

            @Override
            public void loginErrInfo(String code, String message) {
                loginCallback.loginErrInfo(code, message);
            }
        };
        login = OverseaLoginImp.getInstance(activity, this);
        login.init(this, activity, sdkLoginCallback);
        pay = OverseaPayImp.getInstance(activity, this);
        pay.init(this, activity, sdkLoginCallback);
    }

    public static IHLSdk getApi() {
        return instance;
    }

    /**
     * Fills the SDK package settings from the channel config, asks the SDK server for the channel
     * settings and, on success, builds the instance with its login and pay parts.
     *
     * @param initConfigValue the access server's channel config (JSON), kept as third-party info
     */
    public static void init(final Activity activity, final InitCallback initCallback, final LoginCallback loginCallback,
                            boolean isGlobal, String initConfigValue) {
        gameActivity = activity;
        com.belrevex.open.fastaccess.channel.BuildPackageInfo config = OldProcessApplicationImpl.getBuildPackageInfo(activity);
        BuildPackageInfo info = BuildPackageInfo.getInstance();
        info.setProductId(Integer.parseInt(config.getGameId()));
        info.setChannelId(config.getChannelInfo().getId());
        info.setChannel(config.getChannelInfo().getChannel());
        info.setAccessOpenApiUrl(config.getSdkUrl());
        info.setExtendInfo(config.getChannelInfo().getExtendInfo());
        Map<String, Object> thirdInfo = TextUtils.isEmpty(initConfigValue) ? new HashMap<String, Object>() : JSON.parseObject(initConfigValue);
        // The sandbox switch of the account centre wins over the config.
        String sanbox = activity.getSharedPreferences("sanbox", 0).getString("isSanbox", "");
        if (!TextUtils.isEmpty(sanbox) || !thirdInfo.containsKey("isSandBox")) {
            thirdInfo.put("isSandBox", "true".equals(sanbox) ? "1" : "0");
        }
        info.setThirdInfo(thirdInfo);

        // Built after BuildPackageInfo is filled, because the HTTP layer copies it when created.
        BelrevexHttpMethods.init(isGlobal);
        BelrevexHttpMethods.getInstance().init(activity, info.getAppKey(), new ObserverOnNextAndErrorListener<BelrevexChannelInfo>() {
            @Override
            public void onNext(BelrevexChannelInfo channelInfo) {
                BelrevexChannelInfo.setInstance(channelInfo);
                if (channelInfo.isShowTwitterLogin()) TwitterLogin.init(activity);
                if (instance == null) {
                    instance = new HLSdk(activity, loginCallback);
                }
                initSuccess = true;
                initCallback.onInitSuccess(new ChannelInfo());
            }

            @Override
            public void onError(BelrevexException e) {
                LogUtil.e("HLSdk init failed: " + e);
                initCallback.onInitFail(e.getMessage());
            }
        });
    }

    /**
     * The game activity (re)created: dialogs and toasts of the SDK use it.
     */
    public static void onCreate(Context context) {
        if (context instanceof Activity) {
            gameActivity = (Activity) context;
        }
    }

    /**
     * Accounts are phones in the Chinese edition and emails in the global one.
     */
    public static boolean isPhone(Context context) {
        return !Util.isGlobal();
    }

    /**
     * The SERVER_ID of the last role data; null before any.
     */
    public static String getServerId() {
        return serverId;
    }

    public static String getZoneId() {
        return zoneId;
    }

    /**
     * A screen event (e.g. "global_click" with the tapped view's tag) as an SDK server event record.
     */
    public static void reportGlobalEvent(Activity activity, String event, String label, String code) {
        recordEvent(activity, code, event, null, label);
    }

    @Override
    public Activity getGameActivity() {
        return gameActivity;
    }

    @Override
    public void login(Activity activity) {
        login.login(activity);
    }

    @Override
    public void logout(Activity activity) {
        login.logout(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        pay.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Context context) {
        login.onDestroy(context);
        pay.onDestroy(context);
    }

    @Override
    public void onPause(Context context) {
        login.onPause(context);
    }

    @Override
    public void onResume(Context context) {
        login.onResume(context);
        pay.onResume(context);
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        login.onConfigurationChanged(context, newConfig);
    }

    /**
     * Asks the player to confirm; OK ends with onExitSuccess, Cancel only closes the dialog.
     */
    @Override
    public void exit(Activity activity, final ExitCallback exitCallback) {
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.Belrevex_Dialog_CustomTheme)
                .setMessage(R.string.hl_dialog_exit_msg)
                .setPositiveButton(R.string.hl_dialog_exit_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitCallback.onExitSuccess();
                    }
                })
                .setNegativeButton(R.string.hl_dialog_exit_close, null)
                .create();
        dialog.show();
        Util.setDialogFullScreen(dialog);
    }

    @Override
    public void pay(Activity activity, GoodsInfo goodsInfo, boolean isSupportStore, PayCallback payCallback) {
        pay.pay(activity, goodsInfo, isSupportStore, payCallback);
    }

    @Override
    public void thirdPartyPay(Activity activity, GoodsInfo goodsInfo, String payChannel, ServerPayType payType, PayCallback payCallback) {
        pay.thirdPartyPay(activity, goodsInfo, payChannel, payType, payCallback);
    }

    @Override
    public void productInfo(Activity activity, List<String> productIds, ProductCallback productCallback) {
        pay.productInfo(activity, productIds, productCallback);
    }

    @Override
    public void accountManage() {
        login.accountManage();
    }

    /**
     * Keeps the server and zone of the role data and reports the action (its ACTION code is the
     * event name).
     */
    @Override
    public void setUserExtData(Activity activity, Map<String, String> userExtData) {
        if (userExtData.containsKey("SERVER_ID")) {
            serverId = userExtData.get("SERVER_ID");
        }
        if (userExtData.containsKey("ZONE_ID")) {
            zoneId = userExtData.get("ZONE_ID");
        }
        reportData(userExtData.get("ACTION"), new TreeMap<>(userExtData));
    }

    /**
     * Records the event on the SDK server, then hands it to the event observers.
     */
    @Override
    public void reportData(String event, TreeMap<String, String> params) {
        recordEvent(gameActivity, null, event, JSON.toJSONString(params), null);
        userExtReporter.report(event, params);
    }

    @Override
    public void supportThirdPayShorttermOrCashcard(Context context, final ThirdPayCallback callback) {
        BelrevexHttpMethods.getInstance().isSupportThirdPay(context, new ObserverOnNextAndErrorListener<Boolean>() {
            @Override
            public void onNext(Boolean isSupport) {
                callback.result(Boolean.TRUE.equals(isSupport));
            }

            @Override
            public void onError(BelrevexException e) {
                callback.result(false);
            }
        });
    }

    /**
     * Facebook share goes through the system share, straight to the Facebook app when it is
     * installed; the photos are written to PNG files first.
     */
    @Override
    public void FacebookShareImage(FaceBookShare faceBookShare, FacebookShareCallback callback) {
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            for (Bitmap photo : faceBookShare.getPhotos()) {
                File file = new File(gameActivity.getCacheDir(), "share_" + System.nanoTime() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                uris.add(FileProvider.getUriForFile(gameActivity, gameActivity.getPackageName() + ".file.global", file));
            }
            if (uris.isEmpty()) {
                callback.onError("no photo");
                return;
            }
            facebookShare(new ShareUtils.Builder(gameActivity).setContentType("image/*").setShareUriList(uris), callback);
        } catch (Exception e) {
            callback.onError(e.getMessage());
        }
    }

    @Override
    public void FacebookShareLink(FaceBookShare faceBookShare, FacebookShareCallback callback) {
        if (TextUtils.isEmpty(faceBookShare.getUrl())) {
            callback.onError("no url");
            return;
        }
        facebookShare(new ShareUtils.Builder(gameActivity).setContentType("text/plain").setShareTextContent(faceBookShare.getUrl()), callback);
    }

    @Override
    public void FacebookShareVideo(FaceBookShare faceBookShare, FacebookShareCallback callback) {
        if (faceBookShare.getUri() == null) {
            callback.onError("no video");
            return;
        }
        facebookShare(new ShareUtils.Builder(gameActivity).setContentType("video/*").setShareFileUri(faceBookShare.getUri()), callback);
    }

    private static void facebookShare(ShareUtils.Builder builder, FacebookShareCallback callback) {
        try {
            builder.setShareTitle("Facebook").setSharePackage("com.facebook.katana").build().shareBySystem();
            callback.onSuccess("shared");
        } catch (Exception e) {
            callback.onError(e.getMessage());
        }
    }

    /**
     * One BI record (e.g. the heartbeat "beat" with its JSON); the callback gets the server's
     * answer text, or the failure.
     */
    @Override
    public void sendBIData(Context context, String event, String json, final SendBICallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("event", event);
        params.put("data", json);
        BelrevexHttpMethods.getInstance().sendBIData(context, params, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    callback.onSendBIResult(response.body().string());
                } catch (Exception e) {
                    callback.onSendBIResult("error: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onSendBIResult("error: " + t);
            }
        });
    }

    /**
     * Registers push with XGUtils; push events reach the callback through a proxy of XGPushCallback.
     */
    public static void onPushCallback(Activity activity, PushCallback pushCallback) {
        Class<?> callbackType = xgClass("com.belrevex.open.fastaccess.xgpush.XGPushCallback");
        xg("register", new Class<?>[]{Context.class, callbackType}, activity, proxy(callbackType, new PushHandler(pushCallback)));
    }

    public static void updateTags(Activity activity, String[] tags) {
        Set<String> tagSet = new HashSet<>(Arrays.asList(tags));
        xg("appendTags", new Class<?>[]{Context.class, String.class, Set.class}, activity, XG_TAG_GROUP, tagSet);
    }

    public static void removeTags(Activity activity, String[] tags) {
        xg("delTags", new Class<?>[]{Context.class, String[].class}, activity, tags);
    }

    /**
     * The callback gets the tags as JSON text, through a proxy of XGPushTagsCallback.
     */
    public static void queryTags(Activity activity, PushTagsCallback pushTagsCallback) {
        Class<?> callbackType = xgClass("com.belrevex.open.fastaccess.xgpush.XGPushTagsCallback");
        xg("queryTags", new Class<?>[]{Context.class, String.class, callbackType}, activity, XG_TAG_GROUP,
                proxy(callbackType, new PushTagsHandler(pushTagsCallback)));
    }

    public static void clearTags(Activity activity) {
        xg("clearTags", new Class<?>[]{Context.class}, activity);
    }

    public static void cancelAllNotifaction(Activity activity) {
        xg("cancelAllNotifaction", new Class<?>[]{Context.class}, activity);
    }

    public static void uploadXGLog(Activity activity) {
        xg("uploadXGLog", new Class<?>[]{Context.class}, activity);
    }

    /**
     * Null when push is not available.
     */
    public static String getXGToken(Activity activity) {
        return (String) xg("getXGToken", new Class<?>[]{Context.class}, activity);
    }

    /**
     * The customer-service (AIHelp CRM) user info of the game. There is no AIHelp library in the
     * app, so only an upload does something: the info goes to the SDK server as an event record.
     */
    public static void setAiHelpCRMUserInfo(Activity activity, Map<String, Object> userInfo, boolean upload) {
        LogUtil.print("CRM user info: " + userInfo + ", upload=" + upload);
        if (upload) {
            recordEvent(activity, null, "crm_user_info", JSON.toJSONString(userInfo), null);
        }
    }

    /**
     * A custom BI record of the logged-in user (if any) on the SDK server; the outcome is logged.
     */
    private static void recordEvent(Context context, String eventId, final String eventName, String extendData, String description) {
        User user = BelrevexHttpMethods.getInstance().getUser();
        int server = 0;
        try {
            server = Integer.parseInt(serverId);
        } catch (NumberFormatException e) {
            // no role data yet, or a server id that is not a number
        }
        BelrevexHttpMethods.getInstance().sendCustomBIData(context, user == null ? null : user.getUid(), eventId, eventName,
                extendData, null, null, description, null, BuildPackageInfo.getInstance().getProductId(), server,
                new ObserverOnNextAndErrorListener<String>() {
                    @Override
                    public void onNext(String result) {
                        LogUtil.print("event " + eventName + ": " + result);
                    }

                    @Override
                    public void onError(BelrevexException e) {
                        LogUtil.e("event " + eventName + " not recorded: " + e);
                    }
                });
    }

    /**
     * Calls a static method of XGUtils; null (and a log line) when push is not in the app.
     */
    private static Object xg(String method, Class<?>[] types, Object... args) {
        try {
            return Class.forName(XG_UTILS).getMethod(method, types).invoke(null, args);
        } catch (Exception e) {
            LogUtil.e("XGUtils." + method + " unavailable", e);
            return null;
        }
    }

    private static Class<?> xgClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            LogUtil.e(name + " unavailable", e);
            return null;
        }
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return type == null ? null : Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
