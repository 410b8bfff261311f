// Stand-in for com.tencent.android.tpush.XGPushManager (Tencent TPNS push SDK): registration, tags, notifications and log upload, without the push servers.
package com.tencent.android.tpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.tpns.baseapi.core.net.HttpRequestCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token and the tags of each group are kept in XGPushConfig's preferences. Callbacks run
 * later on the main thread; registration results also reach the app's XGPushBaseReceiver as an
 * ACTION_FEEDBACK broadcast.
 */
public class XGPushManager {

    private static final String TAG = "XGPush";

    /** Reuses the kept token or mints one, then answers onSuccess(token, 0). */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        // Unlike TPNS, which gets the token from its push servers and can answer onFail, this stub
        // makes a random token on the device and always reports success.
        SharedPreferences prefs = XGPushConfig.prefs(context);
        String kept = prefs.getString("token", null);
        if (kept == null) {
            kept = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", kept).commit();
        }
        final String token = kept;
        debug(context, "registerPush token=" + token);
        feedback(context, new Intent().putExtra("type", XGPushBaseReceiver.TYPE_REGISTER).putExtra("token", token));
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, 0);
            }
        });
    }

    /** Forgets the token. */
    public static void unregisterPush(Context context) {
        // This stub only drops the local token and reports success; TPNS also unregisters the
        // device with its push servers.
        XGPushConfig.prefs(context).edit().remove("token").commit();
        debug(context, "unregisterPush");
        feedback(context, new Intent().putExtra("type", XGPushBaseReceiver.TYPE_UNREGISTER));
    }

    public static void appendTags(Context context, String group, Set<String> tags, XGIOperateCallback callback) {
        Set<String> kept = tags(context, group);
        kept.addAll(tags);
        saveTags(context, group, kept, callback);
    }

    public static void delTags(Context context, String group, Set<String> tags, XGIOperateCallback callback) {
        Set<String> kept = tags(context, group);
        kept.removeAll(tags);
        saveTags(context, group, kept, callback);
    }

    public static void clearAndAppendTags(Context context, String group, Set<String> tags, XGIOperateCallback callback) {
        saveTags(context, group, new HashSet<>(tags), callback);
    }

    public static void clearTags(Context context, String group, XGIOperateCallback callback) {
        saveTags(context, group, new HashSet<String>(), callback);
    }

    /** Answers {"tags":[...]}: the group's tags in sorted order, from offset, at most limit. */
    public static void queryTags(Context context, String group, int offset, int limit, final XGIOperateCallback callback) {
        List<String> sorted = new ArrayList<>(tags(context, group));
        Collections.sort(sorted);
        int from = Math.min(Math.max(offset, 0), sorted.size());
        int to = Math.min(from + Math.max(limit, 0), sorted.size());
        final String answer;
        try {
            answer = new JSONObject().put("tags", new JSONArray(sorted.subList(from, to))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(answer, 0);
            }
        });
    }

    /** Writes the push state to files/tpns_log.txt and answers its path. */
    public static void uploadLogFile(Context context, final HttpRequestCallback callback) {
        // This stub only writes a local file and answers its path; TPNS uploads the log to its
        // servers.
        final File file = new File(context.getFilesDir(), "tpns_log.txt");
        String text = "TPNS log " + new Date() + "\n" + XGPushConfig.prefs(context).getAll() + "\n";
        IOException failure = null;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            failure = e;
        }
        final IOException error = failure;
        post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(file.getAbsolutePath());
                } else {
                    callback.onFailure(-1, error.toString());
                }
            }
        });
    }

    public static void cancelAllNotifaction(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** Creates the channel on API 26 and above; earlier systems have no channels. */
    public static void createNotificationChannel(Context context, String id, String name, boolean vibrate,
                                                 boolean lights, boolean sound, Uri soundUri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(vibrate);
        channel.enableLights(lights);
        if (!sound) {
            channel.setSound(null, null);
        } else if (soundUri != null) {
            channel.setSound(soundUri, channel.getAudioAttributes());
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    private static Set<String> tags(Context context, String group) {
        return new HashSet<>(XGPushConfig.prefs(context).getStringSet("tags." + group, new HashSet<String>()));
    }

    /** Keeps the group's new tags and answers them to the callback. */
    private static void saveTags(Context context, String group, final Set<String> tags, final XGIOperateCallback callback) {
        // This stub keeps tag changes only in local preferences and always answers success; TPNS
        // sends them to its push servers, which can answer with a failure.
        XGPushConfig.prefs(context).edit().putStringSet("tags." + group, tags).commit();
        debug(context, "tags of " + group + ": " + tags);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(tags.toString(), 0);
            }
        });
    }

    /** Sends an ACTION_FEEDBACK broadcast (success) to this app's receiver. */
    private static void feedback(Context context, Intent intent) {
        intent.setAction(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(context.getPackageName()).putExtra("errorCode", 0);
        context.sendBroadcast(intent);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void debug(Context context, String message) {
        if (XGPushConfig.prefs(context).getBoolean("debug", false)) {
            Log.d(TAG, message);
        }
    }
}
