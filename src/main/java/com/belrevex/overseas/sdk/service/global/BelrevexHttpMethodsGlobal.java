/*
 * Maps each SDK request to a POST of a form map on a path such as "user/login" or
 * "pay/orderRegist", through the inherited post method. The answer is parsed as a class or a
 * generic Type, null is passed for two verify-code calls, and one BI upload takes a raw Callback
 * instead. Every method builds its fields with form, which starts from the shared productId,
 * channelId and token and then adds the call's own pairs. Calls that take a params map or an
 * OrderInfo add those afterwards, so their keys replace the shared ones. The shorter overloads of
 * sendActivation and channelLogin fill the missing arguments with null and delegate to the fuller
 * version.
 */
package com.belrevex.overseas.sdk.service.global;

import android.content.Context;

import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.ProductInfo;
import com.belrevex.overseas.sdk.model.ShortTermItem;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.AbstractBelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Callback;

/**
 * The SDK server calls of the global edition. Every request carries productId and channelId, and
 * "token", the access token of the logged-in user, once setUser has stored one.
 */
public class BelrevexHttpMethodsGlobal extends AbstractBelrevexHttpMethods {

    @Override
    public void init(Context context, String appKey, ObserverOnNextAndErrorListener<BelrevexChannelInfo> listener) {
        // The channel sent here is the inherited field, not an argument. The answer is parsed as
        // BelrevexChannelInfo.
        post("init", form("appKey", appKey, "channel", channel), BelrevexChannelInfo.class, listener);
    }

    @Override
    public void registerByAccount(Context context, String username, String password,
            ObserverOnNextAndErrorListener<User> listener) {
        post("user/register", form("username", username, "password", password), User.class, listener);
    }

    @Override
    public void deleteAccount(Context context, ObserverOnNextAndErrorListener<String> listener) {
        // Only the shared fields go out, so the token added by form is the only value naming the
        // user. Before setUser, no token is sent at all.
        post("user/delete", form(), String.class, listener);
    }

    /**
     * The code for finding a password of an existing account.
     */
    @Override
    public void getVerifyCode(Context context, String account, ObserverOnNextAndErrorListener<String> listener) {
        // The three verify-code calls share one path and differ only in "type": "find" here,
        // "bind" and "register" below. The phone of the other two also goes under "account".
        post("user/verifyCode", form("account", account, "type", "find"), String.class, listener);
    }

    /**
     * Hands the whole answer, "code" included, to onNext.
     */
    @Override
    public void getBingVerifyCode(Context context, String phone,
            ObserverOnNextAndErrorListener<Map<String, Object>> listener) {
        post("user/verifyCode", form("account", phone, "type", "bind"), null, listener);
    }

    /**
     * Hands the whole answer, "code" included, to onNext.
     */
    @Override
    public void getRegistVerifyCode(Context context, String phone,
            ObserverOnNextAndErrorListener<Map<String, Object>> listener) {
        post("user/verifyCode", form("account", phone, "type", "register"), null, listener);
    }

    @Override
    public void registerByCode(Context context, String account, String code, String password,
            ObserverOnNextAndErrorListener<User> listener) {
        post("user/registerByCode", form("account", account, "code", code,
                "password", password), User.class, listener);
    }

    @Override
    public void getProductInfo(Context context, String locale, int channel_id, String channel,
            ObserverOnNextAndErrorListener<List<ProductInfo>> listener) {
        // The anonymous TypeToken subclass keeps List<ProductInfo> past erasure, so the answer can
        // be parsed as a typed list. channel_id goes as a boxed int and channel goes as given.
        post("pay/productInfo", form("locale", locale, "channel_id", channel_id,
                "channel", channel), new TypeToken<List<ProductInfo>>() {}.getType(), listener);
    }

    /**
     * GooglePayImp passes the pay channel ("google"), the order id, then the purchase JSON and
     * its signature, both URL-encoded.
     */
    @Override
    public void googleSurePay(Context context, String payChannel, String orderId, String purchaseData,
            String signature, ObserverOnNextAndErrorListener<String> listener) {
        post("pay/googleConfirm", form("payChannel", payChannel, "orderId", orderId, "purchaseData", purchaseData,
                "signature", signature), String.class, listener);
    }

    /**
     * Sends the order's fields; the answer holds "orderId" and, for a web channel, "purchaseUrl".
     */
    @Override
    public void payOrderRegist(Context context, OrderInfo info,
            ObserverOnNextAndErrorListener<Map<String, String>> listener) {
        Map<String, Object> fields = form();
        // Flattens OrderInfo into form pairs. Gson serializes its fields, and each top-level value
        // goes in as its string form; for example, a numeric amount 6.99 becomes "6.99". Gson
        // leaves out null fields by default, so unset ones are not sent. A field holding a nested
        // object would make getAsString throw.
        for (Map.Entry<String, JsonElement> field : new Gson().toJsonTree(info).getAsJsonObject().entrySet()) {
            // These pairs are added after form(), so an OrderInfo field named productId, channelId
            // or token replaces the shared value.
            fields.put(field.getKey(), field.getValue().getAsString());
        }
        post("pay/orderRegist", fields, new TypeToken<Map<String, String>>() {}.getType(), listener);
    }

    /**
     * Answers the channel codes under "wallet", "codePay" and "shorttermPay".
     */
    @Override
    public void getThirdPartyPayment(Context context,
            ObserverOnNextAndErrorListener<Map<String, List<String>>> listener) {
        // The Type describes a map from group name to a list of channel codes, again captured by
        // an anonymous TypeToken.
        post("pay/thirdPartyPayment", form(), new TypeToken<Map<String, List<String>>>() {}.getType(), listener);
    }

    @Override
    public void getShortTermItem(Context context,
            ObserverOnNextAndErrorListener<Map<String, List<ShortTermItem>>> listener) {
        post("pay/shortTermItem", form(), new TypeToken<Map<String, List<ShortTermItem>>>() {}.getType(), listener);
    }

    @Override
    public void changePwd(Context context, String oldPwd, String newPwd,
            ObserverOnNextAndErrorListener<String> listener) {
        post("user/changePwd", form("oldPwd", oldPwd, "newPwd", newPwd), String.class, listener);
    }

    @Override
    public void bindPhone(Context context, String phone, String code, String newPwd,
            ObserverOnNextAndErrorListener<String> listener) {
        post("user/bindPhone", form("phone", phone, "code", code, "newPwd", newPwd), String.class, listener);
    }

    @Override
    public void bindAccount(Context context, String account, String newPwd,
            ObserverOnNextAndErrorListener<String> listener) {
        post("user/bindAccount", form("account", account, "newPwd", newPwd), String.class, listener);
    }

    /**
     * Logs in by channel, or binds the channel to the logged-in user; the user's extendInfo tells
     * which (originChannel, bindChannelTag).
     */
    @Override
    public void bindChannelOrLogin(Context context, Map<String, Object> params,
            ObserverOnNextAndErrorListener<User> listener) {
        Map<String, Object> fields = form();
        // Params go in after the shared fields, so a key such as "token" in params replaces the
        // one from form. A null map makes putAll throw NullPointerException.
        fields.putAll(params);
        post("user/bindChannelOrLogin", fields, User.class, listener);
    }

    /**
     * YjmLogin passes the uid it expects, then the recovery id and recovery code; the answer's
     * extendInfo "sameUid" tells whether the code belongs to that uid.
     */
    @Override
    public void repeatCodeAccount(Context context, Long uid, String recoveryId, String recoveryCode,
            ObserverOnNextAndErrorListener<User> listener) {
        // uid is a boxed Long and may be null. A null value stays in the map as a key with no
        // value, and how it is encoded is left to post.
        post("user/recoveryLogin", form("uid", uid, "recoveryId", recoveryId,
                "recoveryCode", recoveryCode), User.class, listener);
    }

    @Override
    public void findPwd(Context context, String account, String verifyCode, String newPwd,
            ObserverOnNextAndErrorListener<User> listener) {
        post("user/findPwd", form("account", account, "verifyCode", verifyCode,
                "newPwd", newPwd), User.class, listener);
    }

    /**
     * AutoLoginFragment passes the uid, the channel, the access token kept from the last login,
     * then the nickname.
     */
    @Override
    public void accessTokenLogin(Context context, Long uid, String channel, String accessToken, String nickName,
            ObserverOnNextAndErrorListener<User> listener) {
        post("user/tokenLogin", form("uid", uid, "channel", channel, "accessToken", accessToken,
                "nickName", nickName), User.class, listener);
    }

    @Override
    public void login(Context context, String username, String password,
            ObserverOnNextAndErrorListener<User> listener) {
        post("user/login", form("username", username, "password", password), User.class, listener);
    }

    @Override
    public void sendActivation(Context context, int resendCount, String accessToken,
            ObserverOnNextAndErrorListener<String> listener) {
        // Delegates with a null account, so the form still holds an "account" key whose value is
        // null.
        sendActivation(context, resendCount, accessToken, null, listener);
    }

    @Override
    public void sendActivation(Context context, int resendCount, String accessToken, String account,
            ObserverOnNextAndErrorListener<String> listener) {
        post("user/sendActivation", form("resendCount", resendCount, "accessToken", accessToken,
                "account", account), String.class, listener);
    }

    @Override
    public void channelLogin(Context context, String type, String channelUserId, String channelToken,
            ObserverOnNextAndErrorListener<User> listener) {
        // Delegates with null country and zoneId. Both stay in the form as null-valued keys.
        channelLogin(context, null, null, type, channelUserId, channelToken, listener);
    }

    @Override
    public void channelLogin(Context context, String country, String zoneId, String type, String channelUserId,
            String channelToken, ObserverOnNextAndErrorListener<User> listener) {
        post("user/channelLogin", form("country", country, "zoneId", zoneId, "type", type,
                "channelUserId", channelUserId, "channelToken", channelToken), User.class, listener);
    }

    /**
     * Params may carry randStr and ticket from the verification dialog.
     */
    @Override
    public void trialLogin(Context context, Map<String, Object> params,
            ObserverOnNextAndErrorListener<User> listener) {
        Map<String, Object> fields = form();
        // Same merge as bindChannelOrLogin: keys in params overwrite the shared ones.
        fields.putAll(params);
        post("user/trialLogin", fields, User.class, listener);
    }

    @Override
    public void sendBIData(Context context, Map<String, String> params, Callback<ResponseBody> callback) {
        Map<String, Object> fields = form();
        fields.putAll(params);
        // The only call that takes a Retrofit Callback<ResponseBody> instead of a listener, so the
        // answer body is not parsed here. The string params are merged over the shared fields.
        post("bi/updateBiLog", fields, callback);
    }

    @Override
    public void sendBIData(Context context, Long uid, int syncmode, String eventid, String event, String uuid,
            String oldData, String newData, String count, int playid, int serverid,
            ObserverOnNextAndErrorListener<String> listener) {
        // Ten name-value pairs. The int arguments syncmode, playid and serverid are boxed to
        // Integer by the varargs call.
        post("bi/biLog", form("uid", uid, "syncmode", syncmode, "eventid", eventid, "event", event, "uuid", uuid,
                "oldData", oldData, "newData", newData, "count", count, "playid", playid,
                "serverid", serverid), String.class, listener);
    }

    @Override
    public void sendCustomBIData(Context context, Long uid, String eventId, String eventName, String extendData,
            String eventGroup, String parentId, String description, String otherInfo, int playid, int serverid,
            ObserverOnNextAndErrorListener<String> listener) {
        post("bi/customBiLog", form("uid", uid, "eventId", eventId, "eventName", eventName, "extendData", extendData,
                "eventGroup", eventGroup, "parentId", parentId, "description", description, "otherInfo", otherInfo,
                "playid", playid, "serverid", serverid), String.class, listener);
    }

    @Override
    public void isSupportThirdPay(Context context, ObserverOnNextAndErrorListener<Boolean> listener) {
        // The answer is parsed as a Boolean.
        post("pay/supportThirdPay", form(), Boolean.class, listener);
    }

    /**
     * productId, channelId, the user's token, and the given name-value pairs.
     */
    private Map<String, Object> form(Object... namesAndValues) {
        // A fresh map for each call, so a caller may add to it without affecting other requests.
        Map<String, Object> fields = new HashMap<>();
        fields.put("productId", productId);
        fields.put("channelId", channelId);
        // The user is read at each call, so a later login or logout changes the next request. A
        // user whose access token is null still adds the "token" key with a null value.
        if (user != null) {
            fields.put("token", user.getAccessToken());
        }
        // Walks the varargs in pairs, so it needs an even count with a String at each even index.
        // For example, form("account", "a", "type", "find") yields productId, channelId, token
        // when a user exists, account=a and type=find. An odd count throws
        // ArrayIndexOutOfBoundsException at the last name, a non-String name throws
        // ClassCastException, and a repeated name keeps its last value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            fields.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return fields;
    }
}
