/*
 * Sends a BI heartbeat event repeatedly while the game's channel data exists, driven by a one-shot
 * alarm that is re-armed after each beat. startPollingService schedules an ACTION_START intent
 * through AlarmManager. onStartCommand then calls heartBeat, which builds a JSON payload of uid,
 * device id, server id, ip, channel, date and time and sends it through HLSdk's API.
 * stopPollingService cancels the pending start alarm and fires an ACTION_STOP intent at once,
 * which stops the service. The alarm manager and pending intents are cached in static fields
 * shared by both static entry points.
 */
package com.belrevex.overseas.sdk.service;

import OpenUDID.OpenUDID_manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service 定时发送心跳请求服务
 */
public class BIPollingService extends Service {

    /**
     * onStartCommand treats any action other than ACTION_START as a stop request.
     */
    private static final String ACTION_START = "com.belrevex.heartbeat.Services.start";
    private static final String ACTION_STOP = "com.belrevex.heartbeat.Services.stop";

    /**
     * Created on first use by either static method and reused afterwards, so the stop path cancels
     * the same start PendingIntent the start path armed.
     */
    private static AlarmManager manager;
    private static PendingIntent pendingIntent_start;
    private static PendingIntent pendingIntent_stop;

    /**
     * Seconds between beats, 180 by default; each startPollingService call overwrites it, and
     * onStartCommand reuses it to arm the next beat.
     */
    public static int BEAT_SECONDS = 60 * 3;

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.print("心跳服务被创建onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // With no intent there is no action to tell start from stop, so the service stops and
            // asks not to be restarted.
            if (intent == null) {
                stopSelf();
                LogUtil.print("心跳服务重启Intent = null，服务终止");
                return Service.START_NOT_STICKY;
            }
            LogUtil.print("intent.getAction()=" + intent.getAction());
            if (intent.getAction().equals(ACTION_START)) {
                // Each beat arms the next one-shot alarm, so the heartbeat continues only while
                // each start command gets this far with the game's data still there.
                heartBeat(getApplicationContext());
                //开始下一个心跳间隔, unless heartBeat stopped the service for want of game data
                if (BelrevexChannelInfo.getInstance() != null) {
                    startPollingService(this, BEAT_SECONDS);
                }
            } else {
                // Reached for ACTION_STOP and for any other action.
                stopSelf();
            }
            super.onStartCommand(intent, flags, startId);
        }catch (Exception e){

        }
        // Asks the system to redeliver the last intent if the process is killed, so a pending beat
        // or stop request is delivered again.
        return Service.START_REDELIVER_INTENT;
    }

    private void heartBeat(Context context){
        try {
            // The channel info serves as the sign that the game session is alive; once it is gone,
            // beats end and onStartCommand skips re-arming.
            if (BelrevexChannelInfo.getInstance() == null) {
                stopSelf();
                LogUtil.print("游戏数据被回收，心跳服务终止");
                return;
            }

            // Locale.US keeps the digits ASCII whatever the device locale; date and time go into
            // separate fields.
            DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            DateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

            JSONObject data = new JSONObject();

            String uid = null;
            String ip = null;
            if(BelrevexChannelInfo.getInstance()!=null) {
                // If getUid() yields null, the concatenation produces the text "null", which the
                // uid check below leaves out of the payload.
                uid = "" + BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid();
                ip = BelrevexChannelInfo.getInstance().getClientIp();
            }

            String clientid = HLSdk.getServerId();
            String creative = BuildPackageInfo.getInstance().getChannel();
            String date = mDateFormat.format(new Date());
            String time = mTimeFormat.format(new Date());


            String udid = null;
            // OpenUDID is preferred when its manager is initialized, with the Android ID as
            // fallback; if both are missing, udid stays null and is omitted.
            if (OpenUDID_manager.isInitialized()) {
                udid = OpenUDID_manager.getOpenUDID();
            }
            if (udid == null) {
                String  android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (android_id != null) {
                    udid = android_id;
                }
            }

            // Only non-empty values are added, so absent fields are left out of the JSON rather
            // than sent as null or empty strings.
            if (!TextUtils.isEmpty(uid) && !uid.equals("null"))
                data.put("uid", uid);
            if (!TextUtils.isEmpty(udid))
                data.put("udid", udid);
            if (!TextUtils.isEmpty(clientid))
                data.put("clientid", clientid);
            if (!TextUtils.isEmpty(ip))
                data.put("ip", ip);
            if (!TextUtils.isEmpty(creative))
                data.put("creative", creative);
            if (!TextUtils.isEmpty(date))
                data.put("date", date);
            if (!TextUtils.isEmpty(time))
                data.put("time", time);


            // Sent as event "beat" with the JSON text as payload; the callback only logs the
            // result, so a failed send does not affect scheduling.
            HLSdk.getApi().sendBIData(
                    getApplicationContext(),
                    "beat",
                    data.toString(),
                    new SendBICallback() {
                        @Override
                        public void onSendBIResult(String result) {
                            LogUtil.print("onSendBIResult=" + result);
                        }
                    });
        } catch (JSONException e) {
            // JSONException comes from data.put and is also reported with a toast; any other
            // exception, such as a missing user in the login info, is only printed.
            e.printStackTrace();
            T.show(context, "jsonString 不能为空", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.print("心跳服务销毁");
    }

    /**
     * 启动下一个心跳间隔
     *
     * @param context
     * @param seconds
     */
    public static void startPollingService(Context context, int seconds) {
        BEAT_SECONDS = seconds;
        // Built once; request code 0 with FLAG_UPDATE_CURRENT and the same intent keeps later
        // alarms aimed at the same target.
        if (pendingIntent_start == null) {
            Intent intent = new Intent(context, BIPollingService.class);
            intent.setAction(ACTION_START);
            pendingIntent_start = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        //得到下一次的启动时间
        long triggerAtTime = SystemClock.elapsedRealtime() + seconds * 1000;

        // 获得AlarmManager
        if (manager == null) {
            manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        // The trigger time counts from elapsed realtime, which keeps running in deep sleep; with
        // 180 seconds it is now plus 180000 ms. From KitKat, setExact fires a single exact alarm,
        // which is why each beat re-arms it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    triggerAtTime, pendingIntent_start);
        } else {
            // 注册闹钟
            manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    triggerAtTime,
                    0,
                    pendingIntent_start);
        }

        LogUtil.print("it will start weigthing " + seconds + "s ...");
    }

    /**
     * 停止心跳定时发送
     *
     * @param context
     */
    public static void stopPollingService(Context context) {
        LogUtil.print("stopPollingService");
        // Rebuilds the start PendingIntent when this process never created one, so cancel still
        // matches an alarm armed earlier.
        if (pendingIntent_start == null) {
            Intent intent = new Intent(context, BIPollingService.class);
            intent.setAction(ACTION_START);
            pendingIntent_start = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // 获得AlarmManager
        if (manager == null) {
            manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        // 取消闹钟
        manager.cancel(pendingIntent_start);

        //立即触发一次终止本服务的请求
        if (pendingIntent_stop == null) {
            // Uses request code 0 like the start intent; the two stay distinct because their
            // actions differ.
            Intent intent = new Intent(context, BIPollingService.class);
            intent.setAction(ACTION_STOP);
            pendingIntent_stop = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        //得到检查时间
        long triggerAtTime = SystemClock.elapsedRealtime() ;
        // The stop alarm is due immediately: setWindow with a zero-length window from KitKat,
        // setRepeating on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, 0,
                    pendingIntent_stop);
        }else{
            manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    triggerAtTime,
                    0,
                    pendingIntent_stop);
        }

    }
}
