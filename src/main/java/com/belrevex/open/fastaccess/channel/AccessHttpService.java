package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Device id and request headers of the access server calls.
 */
public class AccessHttpService {

    private static final Map<String, String> HEADERS = new HashMap<>();
    private static final Map<String, String> DATA = new HashMap<>();

    /**
     * Loads the device id, a random UUID kept in preferences, and sends it as the "udid" header.
     */
    public static synchronized void init(Context context) {
        if (DATA.containsKey("udid")) return;
        SharedPreferences preferences = context.getSharedPreferences("fastaccess", Context.MODE_PRIVATE);
        String udid = preferences.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            preferences.edit().putString("udid", udid).apply();
        }
        DATA.put("udid", udid);
        HEADERS.put("udid", udid);
    }

    /**
     * The device id; null before init.
     */
    public static String getUDID() {
        return getData("udid");
    }

    /**
     * A kept device value ("udid"), or null.
     */
    public static synchronized String getData(String key) {
        return DATA.get(key);
    }

    /**
     * A copy of the request headers.
     */
    public static synchronized Map<String, String> getHeaders() {
        return new HashMap<>(HEADERS);
    }

    public static synchronized void putHeader(String key, String value) {
        HEADERS.put(key, value);
    }
}
