package com.belrevex.overseas.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per preferences file name, e.g. "thirdpartUserInfo" for the last third-party login
 * (channelUid, channel, email, accessToken, nickName).
 */
public class SharedpreferencesUtil {

    private static final Map<String, SharedpreferencesUtil> INSTANCES = new HashMap<>();
    private final SharedPreferences sp;

    private SharedpreferencesUtil(SharedPreferences sp) {
        this.sp = sp;
    }

    public static synchronized SharedpreferencesUtil getInstance(Context context, String name) {
        SharedpreferencesUtil instance = INSTANCES.get(name);
        if (instance == null) {
            instance = new SharedpreferencesUtil(context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE));
            INSTANCES.put(name, instance);
        }
        return instance;
    }

    public void save(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    /**
     * Writes every entry in one edit. A null value removes its key.
     */
    public void saveListData(Map<String, String> data) {
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
