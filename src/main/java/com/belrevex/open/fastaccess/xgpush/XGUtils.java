/*
 * Wraps the push SDK behind static calls. register turns on debug and other-push in XGPushConfig
 * and registers the device. On success it tags the device with its current language, and it then
 * stores the callback that XGReceiver later fetches through getPushCallback. The other methods
 * forward to XGPushManager or XGPushConfig with log lines. The tag methods report results only to
 * the log, except queryTags, which passes parsed tags to a caller-supplied callback. The static
 * pushCallback is the only shared state.
 */
package com.belrevex.open.fastaccess.xgpush;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.tpns.baseapi.core.net.HttpRequestCallback;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信鸽推送
 */
public class XGUtils {

    private static final String TAG = "accessSdk";

    /**
     * Set by register and, when still null, by getPushCallback. One callback serves the whole
     * process, so a second register replaces the first.
     */
    private static XGPushCallback pushCallback;

    /**
     * 注册信鸽推送
     *
     * @param context 上下文
     * @param pushCallback 推送回调
     */
    public static void register(final Context context, XGPushCallback pushCallback) {
        Log.i("accessSdk", "开始初始化信鸽推送服务");
        XGPushConfig.enableDebug(context, true);
        XGPushConfig.enableOtherPush(context, true);
        // registerPush returns before the outcome is known. This anonymous callback runs later,
        // and the language tag is written only on success.
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.i(TAG, "信鸽注册成功，设备token为：" + data);
                // Builds one tag from the locale's language code. For example, an English locale
                // gives "en" and the tag "语言:en". The application context is passed on rather than
                // the caller's context.
                Configuration config = context.getResources().getConfiguration();
                String language = config.locale.getLanguage();
                chearAndAppendTags(context.getApplicationContext(), new String[]{"语言:" + language});
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.i(TAG, "信鸽注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
        // The callback is stored after registerPush is called. If getPushCallback runs first, it
        // creates and stores a no-op callback, which this assignment then replaces.
        XGUtils.pushCallback = pushCallback;
    }

    /**
     * 获取信鸽token
     *
     * @param context 上下文
     * @return token字符串
     */
    public static String getXGToken(Context context) {
        String token = XGPushConfig.getToken(context);
        Log.i(TAG, "获取信鸽推送token:" + token);
        return token;
    }

    /**
     * 上传信鸽推送日志
     *
     * @param context 上下文
     */
    public static void uploadXGLog(Context context) {
        Log.i(TAG, "上传信鸽推送日志");
        // The upload result arrives asynchronously. The success string is only logged, and nothing
        // is returned to the caller.
        XGPushManager.uploadLogFile(context, new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "XGPush上传成功，文件地址：" + result);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                Log.i(TAG, "XGPush上传失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }

    /**
     * 取消所有通知栏消息
     *
     * @param context 上下文
     */
    public static void cancelAllNotifaction(Context context) {
        XGPushManager.cancelAllNotifaction(context);
    }

    /**
     * 反注册信鸽推送
     *
     * @param context 上下文
     */
    public static void unregister(Context context) {
        Log.i(TAG, "反注册信鸽推送");
        XGPushManager.unregisterPush(context);
    }

    /**
     * 创建通知渠道
     *
     * @param context 上下文
     * @param id 渠道id
     * @param name 渠道名
     * @param isVibrate 震动
     * @param isLights 闪光
     * @param isSound 声音
     * @param soundUri 声音uri地址
     */
    public static void createNotificationChannel(Context context, String id, String name, boolean isVibrate, boolean isLights, boolean isSound, Uri soundUri) {
        XGPushManager.createNotificationChannel(context, id, name, isVibrate, isLights, isSound, soundUri);
    }

    /**
     * 开启推送的消息传递给app
     *
     * @param context 上下文
     * @param show 是否显示
     */
    public static void enableShowInMsg(Context context, boolean show) {
        XGPushConfig.enableShowInMsg(context, show);
    }

    /**
     * 获取信鸽推送回调对象
     *
     * @return 回调对象
     */
    public static XGPushCallback getPushCallback() {
        // Lazily creates a callback whose three methods do nothing and keeps it. Later calls
        // return the same object until register replaces it, so XGReceiver can always forward
        // events.
        if (pushCallback == null) {
            pushCallback = new XGPushCallback() {
                @Override
                public void onNotifactionMessage(XGPushNotifactionMessage message) {

                }

                @Override
                public void onNotifactionClickedResult(XGPushNotifactionResult result) {

                }

                @Override
                public void onTextMessage(XGPushTextMessage message) {

                }
            };
        }

        return pushCallback;
    }

    /**
     * 尝试唤起其他app的权限
     *
     * @param context 上下文
     * @param enable 是否开启
     */
    public static void pullUp(Context context, boolean enable) {
        XGPushConfig.enablePullUpOtherApp(context, enable);
    }

    /**
     * 清除旧标签并添加新标签
     *
     * @param context 上下文
     * @param tags 需要添加的标签集合
     */
    public static void chearAndAppendTags(Context context, String[] tags) {
        // Copying into a HashSet drops duplicates, so {"a","a"} sends one tag. A null array throws
        // NullPointerException in the loop.
        Set<String> tagSet = new HashSet<>();
        for (String tag : tags) {
            tagSet.add(tag);
        }
        Log.i(TAG, "信鸽更新标签:" + tagSet.toString());
        // Uses the fixed literal "3" as the second argument instead of a caller-chosen group, and
        // the outcome is only logged.
        XGPushManager.clearAndAppendTags(context, "3", tagSet, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.i(TAG, "信鸽更新标签成功");
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.i(TAG, "信鸽更新失败:"+msg);
            }
        });
    }

    /**
     * 新增标签
     *
     * @param context 上下文
     * @param group 标签组名
     * @param tagSet 标签集合
     */
    public static void appendTags(Context context, String group, Set<String> tagSet) {
        Log.i(TAG, "新增标签:" + tagSet.toString());
        // Unlike chearAndAppendTags, the caller picks the group and passes a set directly, with no
        // array conversion.
        XGPushManager.appendTags(context, group, tagSet, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.i(TAG,"新增标签成功:"+ data.toString()+",int值:"+flag);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.i(TAG,"新增标签失败:"+ data.toString()+",str值:"+msg);
            }
        });
    }

    /**
     * 删除hoolaisdk分组下的标签
     */
    public static void delTags(Context context, String[] tags){
        // Converts the array to a set, dropping duplicates, and delegates to the group overload
        // with the fixed group "hoolaisdk".
        Set<String> tagSet = new HashSet<>();
        for(String tag:tags){
            tagSet.add(tag);
        }

        delTags(context, "hoolaisdk", tagSet);
    }

    /**
     * 删除指定分组下的标签
     */
    public static void delTags(Context context, String group, Set<String> tagSet){
        // Both outcomes are discarded, so callers get no signal about whether deletion happened.
        XGPushManager.delTags(context, group, tagSet, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {

            }

            @Override
            public void onFail(Object data, int errCode, String msg) {

            }
        });
    }

    /**
     * 清除hoolaisdk分组下的标签
     */
    public static void clearTags(Context context){
        clearTags(context, "hoolaisdk");
    }

    /**
     * 按分组清除标签
     */
    public static void clearTags(Context context, String group){
        // As with delTags, success and failure are discarded.
        XGPushManager.clearTags(context, group, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {

            }

            @Override
            public void onFail(Object data, int errCode, String msg) {

            }
        });
    }

    public static void queryTags(Context context, String group, final XGPushTagsCallback tagsCallback){
        // Requests the group's tags with the fixed arguments 0 and 100. Results arrive
        // asynchronously in this callback.
        XGPushManager.queryTags(context, group, 0, 100, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {

                // tagsCallback is called only when data is non-null and parses as JSON with a tags
                // key. Null data, a non-JSON string, or a missing key (JSONObject.get throws
                // JSONException) all end without a callback, and onFail only logs.
                if(data != null){
                    try {
                        JSONObject json = new JSONObject(data.toString());
                        JSONArray array = new JSONArray();
                        // The value under tags becomes a single element of a new array. For
                        // example, {"tags":["a","b"]} yields [["a","b"]], so receivers must unwrap
                        // index 0.
                        array.put(json.get("tags"));
                        tagsCallback.onTagsResult(array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.i(TAG, "信鸽查询标签失败:" + data + ", str:" + msg);
            }
        });

    }

}
