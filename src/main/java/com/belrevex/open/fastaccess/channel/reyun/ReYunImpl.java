package com.belrevex.open.fastaccess.channel.reyun;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ReYun event reports. The ReYun SDK is not part of this build, so each event is logged and the
 * last ones are kept in EVENTS, each as "event uid data".
 */
public class ReYunImpl {

    private static final int KEPT_EVENTS = 100;
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static String uid;

    public static void track(String event) {
        track(event, null);
    }

    public static void track(String event, JSONObject data) {
        String line = event + " " + uid + " " + (data == null ? "{}" : data.toString());
        LogUtil.reyun(line);
        synchronized (EVENTS) {
            EVENTS.add(line);
            if (EVENTS.size() > KEPT_EVENTS) EVENTS.remove(0);
        }
    }

    public static void login(String uid) {
        ReYunImpl.uid = uid;
    }

    public static void logout() {
        uid = null;
    }
}
