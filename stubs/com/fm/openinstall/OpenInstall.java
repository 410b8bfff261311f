// Stand-in for com.fm.openinstall.OpenInstall (OpenInstall SDK): install and wake-up attribution, without the OpenInstall servers.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

/**
 * A wake-up link's data come from its Uri (channel = query parameter "channelCode", data = the
 * query). The first wake-up after init is kept on the device as the install data, which
 * getInstall answers once per install.
 */
public class OpenInstall {

    private static final String TAG = "OpenInstall";
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Answers onWakeUp and returns true when the intent carries a data Uri; else false. */
    public static boolean getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            return false;
        }
        String channel = uri.isHierarchical() ? uri.getQueryParameter("channelCode") : null;
        AppData appData = new AppData(channel == null ? "" : channel, uri.getQuery() == null ? "" : uri.getQuery());
        if (appContext != null) {
            SharedPreferences prefs = prefs();
            if (!prefs.contains("channel")) {
                prefs.edit().putString("channel", appData.getChannel()).putString("data", appData.getData()).commit();
            }
        }
        adapter.onWakeUp(appData);
        return true;
    }

    /** Answers the kept install data (empty when none) on the first call of this install. */
    public static void getInstall(AppInstallAdapter adapter) {
        if (appContext == null) {
            Log.e(TAG, "getInstall() called before init()");
            return;
        }
        SharedPreferences prefs = prefs();
        if (prefs.getBoolean("installAnswered", false)) {
            return;
        }
        prefs.edit().putBoolean("installAnswered", true).commit();
        adapter.onInstall(new AppData(prefs.getString("channel", ""), prefs.getString("data", "")));
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences("openinstall", Context.MODE_PRIVATE);
    }
}
