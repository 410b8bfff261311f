/*
 * Sends a periodic "beat" analytics record for the logged-in user by posting delayed messages to a
 * Handler on the main looper. startPollingService stores the context, sets the interval and queues
 * the first message. Each message runs heartBeat and then queues the next, so the cycle keeps
 * going whether or not a beat was sent. An AtomicBoolean keeps a second start from adding a
 * parallel cycle, and stop removes the queued message and clears that flag so a later start can
 * run. The context, interval and flag are static and shared by every caller.
 */
package com.belrevex.overseas.sdk.handler;

import OpenUDID.OpenUDID_manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.api.SendBICallback;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.T;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class BIPollingHandler {

    /**
     * Interval between beats in ms, 180000 by default; startPollingService overwrites it and loop
     * reads it each time it schedules.
     */
    public static int BEAT_MILLIS = 3 * 60 * 1000;
    private static final int MSG_RUN_HEARTBEAT = 1101;
    private static Context context;
    /**
     * True while a beat cycle is scheduled; guards startPollingService against starting a second
     * one.
     */
    private static AtomicBoolean isInitedHeartbeatThread = new AtomicBoolean(false);

    /**
     * Each thread gets its own Handler, all running on the main looper. removeMessages only drops
     * messages sent through that same Handler, so stop clears the first beat only when called on
     * the thread that started the service; every later beat is queued from handleMessage on the
     * main thread.
     */
    @SuppressLint("HandlerLeak")
    private static final ThreadLocal<Handler> sPrivateHandler = new ThreadLocal<Handler>() {

        @Override
        protected Handler initialValue() {
            return new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // 处理心跳
                        case MSG_RUN_HEARTBEAT:
                            // Uses the static context set by the latest startPollingService call,
                            // not the message's obj.
                            onTimeOut(context);
                            break;
                    }
                }
            };
        }
    };

    public static void startPollingService(Context context, int millis) {
        // Stored even when a cycle is already running, so later beats use the newest context.
        BIPollingHandler.context = context;
        // 初始化心跳线程
        if (isInitedHeartbeatThread.compareAndSet(false, true)) {
            // Only the call that flips the flag from false to true gets here; later calls,
            // including their millis, are ignored until stop runs.
            try {
                // stop also resets the flag to false, so the next line sets it back to true.
                stop();
                isInitedHeartbeatThread.set(true);
                LogUtil.print("start heart beat");
                BEAT_MILLIS = millis;
                loop(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * loop runs after heartBeat, so an early return or a swallowed exception in heartBeat never
     * ends the cycle.
     */
    private static void onTimeOut(Context context) {
        heartBeat(context);
        // 心跳循环
        loop(context);
    }

    public static void stop() {
        try {
            sPrivateHandler.get().removeMessages(MSG_RUN_HEARTBEAT);
            // A later startPollingService starts the beats again.
            isInitedHeartbeatThread.set(false);
            LogUtil.print("heart beat stop");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 间隔执行
     */
    private static void loop(Context context) {
        // With the default 180000 ms this logs "heart beat wait 180s...".
        LogUtil.print("heart beat wait " + BEAT_MILLIS / 1000 + "s...");

        Message msg = sPrivateHandler.get().obtainMessage(MSG_RUN_HEARTBEAT, context);
        sPrivateHandler.get().sendMessageDelayed(msg, BEAT_MILLIS);
    }

    /**
     * 请求心跳接口
     */
    private static void heartBeat(Context context) {
        try {
            // With channel info gone this beat is skipped, but the cycle continues.
            if (BelrevexChannelInfo.getInstance() == null) {
                LogUtil.print("游戏数据被回收，心跳服务终止");
                return;
            }

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            // Both formats use the Asia/Shanghai time zone and US locale, so the sent date and
            // time do not depend on device settings.
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            timeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

            JSONObject jsonObject = new JSONObject();
            String uid = null;
            String clientIp = null;
            if (BelrevexChannelInfo.getInstance() != null) {
                // If getUid returns null, concatenation yields the text "null", which the check
                // below treats as not logged in.
                uid = "" + BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid();
                clientIp = BelrevexChannelInfo.getInstance().getClientIp();
            }
            String serverId = HLSdk.getServerId();
            // A missing or "0" server id falls back to the zone id.
            if (TextUtils.isEmpty(serverId) || serverId.equals("0")) {
                serverId = HLSdk.getZoneId();
            }
            String creative = BuildPackageInfo.getInstance().getChannel();
            String date = dateFormat.format(new Date());
            String time = timeFormat.format(new Date());

            String udid = null;
            // OpenUDID is used only once initialized; otherwise, or if it gives null, the Android
            // ID is read, and a failure there leaves udid null.
            if (OpenUDID_manager.isInitialized())
                udid = OpenUDID_manager.getOpenUDID();
            if (udid == null) {
                try {
                    udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // uid and clientid are required; without them nothing is sent and the values are only
            // logged.
            if (TextUtils.isEmpty(serverId) || serverId.equals("0") || TextUtils.isEmpty(uid) || uid.equals("null")) {
                LogUtil.print("clientid = " + serverId);
                LogUtil.print("uid = " + uid);
                LogUtil.print("user is not login");
                return;
            }
            jsonObject.put("uid", uid);
            jsonObject.put("clientid", serverId);
            // Optional fields are added only when non-empty, so a record may hold just uid and
            // clientid.
            if (!TextUtils.isEmpty(udid))
                jsonObject.put("udid", udid);
            if (!TextUtils.isEmpty(clientIp))
                jsonObject.put("ip", clientIp);
            if (!TextUtils.isEmpty(creative))
                jsonObject.put("creative", creative);
            if (!TextUtils.isEmpty(date))
                jsonObject.put("date", date);
            if (!TextUtils.isEmpty(time))
                jsonObject.put("time", time);

            //将信息上传到服务器
            HLSdk.getApi().sendBIData(context, "beat", jsonObject.toString(), new SendBICallback() {
                @Override
                public void onSendBIResult(String result) {
                    LogUtil.print("onSendBIResult=" + result);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException also shows a toast, while other exceptions are only printed.
            T.show(context, "jsonString 不能为空", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
