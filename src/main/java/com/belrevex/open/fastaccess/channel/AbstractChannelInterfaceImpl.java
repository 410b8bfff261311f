/*
 * Gives channel subclasses the access-server calls and the state they share. init posts
 * /initConfig and, on a good answer, stores it statically and calls the subclass's
 * applicationInit. validateSid posts the channel session and stores the static userLoginResponse,
 * which saveCallbackInfo later reads for the order's uid and login flag; a login must therefore
 * come before orders for them to carry a uid. Every request goes through channelParams, post and
 * errorOf: channelId is added, the config's access URL is used, and an answer counts as success
 * only when errorOf returns null.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.callback.ILoginResponse;
import com.belrevex.open.fastaccess.channel.callback.InitCallback;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.callback.ProductCallback;
import com.belrevex.open.fastaccess.channel.callback.ThirdPayCallback;
import com.belrevex.open.fastaccess.channel.pojo.FaceBookShareData;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of a channel implementation: keeps the config, the current context and the game's
 * callbacks, and talks to the access server (init config, session check, order save, events).
 * The overridable methods do nothing here unless they say otherwise.
 */
public abstract class AbstractChannelInterfaceImpl {

    /**
     * The whole /initConfig answer; its "value" field holds the channel config as a JSON string.
     */
    public static String initConfigResponse;
    /**
     * Static, so the last validated login is shared by every instance and survives a new channel
     * built by a later onCreate.
     */
    public static UserLoginResponse userLoginResponse;

    protected BuildPackageInfo buildPackageInfo;
    protected Context currentContext;
    protected InitCallback initCallback;
    /**
     * Kept by init for the subclass to report login results; this base class does not call it.
     */
    protected LoginCallback loginCallback;
    /**
     * Set by pay. saveCallbackInfo reports a refused order through it, so a subclass overriding
     * pay needs super.pay, or its own assignment, before saving an order.
     */
    protected PayCallback payCallback;
    /**
     * The channel session that validateSid sends; set by the channel before calling it.
     */
    protected String channelUid;
    protected String nickName;
    protected String sessionId;
    protected String extendInfo;

    public AbstractChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
        this.buildPackageInfo = buildPackageInfo;
        // Static handoff: the event sender uses the config of the most recently constructed
        // channel.
        EquipmentDataSender.buildPackageInfo = buildPackageInfo;
    }

    /**
     * Fetches the channel config from the access server, then runs applicationInit. Init ends
     * when the channel calls initCallback.
     */
    public void init(final Context context, InitCallback initCallback, LoginCallback loginCallback) {
        // Stored in fields, so the answer handler calls whichever callback is current when the
        // answer arrives.
        this.initCallback = initCallback;
        this.loginCallback = loginCallback;
        Map<String, String> params = channelParams();
        params.put("gameId", buildPackageInfo.getGameId());
        // No progress dialog here, unlike the session check and the order save.
        post(context, "/initConfig", params, false, (resultCode, msg) -> {
            String error = errorOf(resultCode, msg);
            if (error != null) {
                this.initCallback.onInitFail(error);
                return;
            }
            // Stored before applicationInit so the subclass can read the config there.
            initConfigResponse = msg;
            applicationInit(context);
        });
    }

    /**
     * Checks channelUid / sessionId on the access server; success keeps the answer as
     * userLoginResponse.
     */
    public void validateSid(Context context, final ILoginResponse loginResponse) {
        Map<String, String> params = channelParams();
        // Unset session fields go into the map as null values.
        params.put("channelUid", channelUid);
        params.put("sessionId", sessionId);
        params.put("nickName", nickName);
        params.put("extendInfo", extendInfo);
        post(context, "/validateSid", params, true, (resultCode, msg) -> {
            String error = errorOf(resultCode, msg);
            if (error != null) {
                loginResponse.fail(error);
                return;
            }
            userLoginResponse = JSON.parseObject(msg, UserLoginResponse.class);
            loginResponse.success(userLoginResponse);
        });
    }

    /**
     * Saves the order on the access server, then calls onSaveCallbackInfoSuccess; a refusal goes
     * to payCallback.onFail.
     */
    public void saveCallbackInfo(final Context context, final String callbackInfo, final PayParams payParams) {
        Map<String, String> params = channelParams();
        params.put("callbackInfo", callbackInfo);
        params.put("itemId", payParams.getItemId());
        params.put("gameCallbackInfo", payParams.getCallbackInfo());
        params.put("itemName", payParams.getItemName());
        params.put("amount", String.valueOf(payParams.getAmount()));
        params.put("count", String.valueOf(payParams.getCount()));
        // Before any successful validateSid, uid is null and the default exInfo is
        // "isLogin=false". After a login with uid 1234, they are "1234" and "isLogin=true".
        params.put("uid", userLoginResponse == null ? null : String.valueOf(userLoginResponse.getUid()));
        params.put("exInfo", getSaveCallbackExInfo(payParams, userLoginResponse != null));
        post(context, "/saveCallbackInfo", params, true, (resultCode, msg) -> {
            String error = errorOf(resultCode, msg);
            if (error != null) {
                payCallback.onFail(error);
                return;
            }
            onSaveCallbackInfoSuccess(context, callbackInfo, payParams);
        });
    }

    public void sendInvokeChannelLogin() {
        // These events go through EquipmentDataSender using the config set in the constructor.
        EquipmentDataSender.post("invoke_channel_login", null);
    }

    public void sendLoginCallbck(String msg) {
        EquipmentDataSender.post("login_callback", msg);
    }

    public void setCurrentContext(Context context) {
        currentContext = context;
    }

    public Context getCurrentContext() {
        return currentContext;
    }

    /**
     * Runs once the access server's config has arrived.
     */
    public void applicationInit(Context context) {
    }

    public void login(Context context, Object params) {
    }

    public void logout(Context context, Object params) {
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    /**
     * An override that skips super leaves currentContext unset unless it calls setCurrentContext.
     */
    public void onCreate(Context context) {
        setCurrentContext(context);
    }

    public void onDestroy(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onResume(Context context) {
    }

    public void exit(Context context, Object params, ExitCallback exitCallback) {
        // Answers at once, so a channel without its own exit confirms immediately with "exit".
        exitCallback.onExitSuccess("exit");
    }

    /**
     * Keeps the callback in payCallback.
     */
    public void pay(Context context, PayParams payParams, PayCallback callback) {
        payCallback = callback;
    }

    /**
     * The exInfo sent with the order, as "key=value" pairs joined by "&".
     */
    public String getSaveCallbackExInfo(PayParams payParams, boolean isLogin) {
        // A subclass adding fields appends "&key=value", for example "isLogin=true&payType=card".
        return "isLogin=" + isLogin;
    }

    protected void onSaveCallbackInfoSuccess(Context context, String callbackInfo, PayParams payParams) {
    }

    public void accountManage(Context context, Object params) {
    }

    public void setUserExtData(Context context, Map<String, String> params) {
    }

    public void getProductInfo(List<String> productIds, ProductCallback productCallback) {
    }

    public void reportData(String event, TreeMap<String, String> params) {
    }

    public boolean hasAccountManage() {
        // False makes FastSdk.openAccountCenter fall back to login.
        return false;
    }

    public void supportShortterm(ThirdPayCallback callback) {
    }

    public void facebookShare(FacebookShareType type, FaceBookShareData data, FacebookShareCallback callback) {
    }

    public void facebookShare(FacebookShareType type, String filePath, FacebookShareCallback callback) {
    }

    public void onConfigurationChanged(Context context, Configuration newConfig) {
    }

    /**
     * Code -> description of the special functions this channel offers.
     */
    public Map<Integer, String> getSpecialFunctionCodes() {
        return new HashMap<>();
    }

    public void invokeSpecialFunction(int functionCode, Object... params) {
    }

    public void onNewIntent(Intent intent) {
    }

    private Map<String, String> channelParams() {
        Map<String, String> params = new HashMap<>();
        // Each request starts from this fresh map holding the config's channelId; callers add
        // their own fields.
        params.put("channelId", "" + buildPackageInfo.getChannelInfo().getId());
        return params;
    }

    private void post(Context context, String path, Map<String, String> params, boolean showProgress, AsyncHttpResponse response) {
        // HttpTask gets an Activity only when the context is one, otherwise null; the URL is the
        // config's access URL plus the path.
        new HttpTask(context instanceof Activity ? (Activity) context : null, response)
                .setUrl(buildPackageInfo.getAccessUrl() + path).setPost(true).setParams(params)
                .setShowProgressDialog(showProgress).executeOnHttpTaskExecutor();
    }

    /**
     * Null for an HTTP 200 answer with code "0"; otherwise the error text.
     */
    private static String errorOf(int resultCode, String msg) {
        // Any resultCode other than 1 passes the raw message through as the error text.
        if (resultCode != 1) return msg;
        try {
            JSONObject json = JSON.parseObject(msg);
            // For example, {"code":"0"} gives null, {"code":"3","msg":"sid expired"} gives "sid
            // expired", and a failure body without msg gives the string "null".
            return "0".equals(json.getString("code")) ? null : "" + json.getString("msg");
        } catch (Exception e) {
            // A body that fails to parse or read is reported as "bad answer: " followed by the
            // body.
            return "bad answer: " + msg;
        }
    }
}
