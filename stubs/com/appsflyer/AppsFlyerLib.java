// Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer SDK): attribution, deep links and in-app events, without the AppsFlyer servers.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps its settings in memory and the device id and first-launch mark in preferences. start()
 * reports an organic install and the link of the activity's intent; events are logged and kept.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final String PREFS = "appsflyer-data";

    /** Every logged event, as "name values". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static AppsFlyerLib instance;

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    private boolean conversionDelivered;
    private boolean debugLog;
    private String hostPrefix;
    private String host;
    private int minTimeBetweenSessions;
    private String appInviteOneLink;
    private String oaid;
    private String uninstallToken;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        debug("init devKey=" + devKey);
        return this;
    }

    public void setHost(String hostPrefix, String host) {
        this.hostPrefix = hostPrefix;
        this.host = host;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void setMinTimeBetweenSessions(int seconds) {
        this.minTimeBetweenSessions = seconds;
    }

    public void setAppInviteOneLink(String oneLinkId) {
        this.appInviteOneLink = oneLinkId;
    }

    public void setOaidData(String oaid) {
        this.oaid = oaid;
    }

    public void subscribeForDeepLink(DeepLinkListener deepLinkListener) {
        this.deepLinkListener = deepLinkListener;
    }

    /** A random id, made on first call and kept on the device. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    /**
     * Starts a session. The conversion data goes to the listener on the first start of this
     * process; the deep-link listener hears FOUND when the context is an Activity opened with a
     * data Uri, else NOT_FOUND.
     */
    public void start(Context context) {
        if (devKey == null) {
            Log.e(TAG, "start() called before init()");
            return;
        }
        debug("start host=" + hostPrefix + host + " oaid=" + oaid + " oneLink=" + appInviteOneLink
                + " minTimeBetweenSessions=" + minTimeBetweenSessions);
        if (!conversionDelivered && conversionListener != null) {
            conversionDelivered = true;
            SharedPreferences prefs = prefs(context);
            boolean firstLaunch = !prefs.getBoolean("launched", false);
            prefs.edit().putBoolean("launched", true).commit();
            Map<String, Object> conversionData = new HashMap<>();
            conversionData.put("af_status", "Organic");
            conversionData.put("is_first_launch", firstLaunch);
            conversionListener.onConversionDataSuccess(conversionData);
        }
        if (deepLinkListener != null) {
            Uri uri = context instanceof Activity && ((Activity) context).getIntent() != null
                    ? ((Activity) context).getIntent().getData() : null;
            DeepLink deepLink = uri == null ? null : new DeepLink(uri);
            deepLinkListener.onDeepLinking(new DeepLinkResult(deepLink, null));
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String event = eventName + " " + eventValues;
        EVENTS.add(event);
        Log.i(TAG, "logEvent " + event);
    }

    public void updateServerUninstallToken(Context context, String token) {
        this.uninstallToken = token;
        debug("uninstall token " + token);
    }

    private void debug(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
