/*
 * Forwards SDK events to Firebase Analytics, reaching the Firebase classes through reflection so
 * that nothing here links against them directly. The constructor looks up the analytics instance
 * and its logEvent method, then registers with the subject. The overrides of AbstractObserver work
 * from shared static tables: a per-event list of allowed argument names, a rename table for
 * argument names and event codes, and a set of argument names sent as numbers. reportEvent turns
 * the arguments into a Bundle and logs it only when both reflective lookups succeeded.
 */
package com.belrevex.overseas.sdk.observer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrevex.overseas.sdk.api.Subject;
import com.belrevex.overseas.sdk.model.EventReportChannel;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.util.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class FirebaseReportObserver extends AbstractObserver {
    private final Context context;
    private final Subject subject;

    /**
     * Both stay null when the Firebase class or its methods can't be found; reportEvent then skips
     * the call.
     */
    private Object mFirebaseAnalytics;
    private Method logEvent;
    /**
     * Keys are event names or event codes, and values list the argument names allowed for that
     * event. An event absent from this map accepts every argument. An empty list, as for
     * tutorial_complete, accepts none, so even the uid from putExtraData is left out.
     */
    private static final HashMap<String, List<String>> eventArgMap = new HashMap<String, List<String>>() {{
        put("unlock_achievement", new ArrayList<String>() {{
            add("achievement_id");
        }});
        put("tutorial_complete", new ArrayList<String>());
        put("tutorial_begin", new ArrayList<String>() {{
            add("uid");
            add("ROLE_ID");
            add("ROLE_NAME");
            add("ZONE_ID");
            add("ZONE_NAME");
        }});
        put("spend_virtual_currency", new ArrayList<String>() {{
            add("item_name");
            add("virtual_currency_name");
            add("value");
            add("uid");
            add("ROLE_ID");
            add("ROLE_NAME");
            add("ZONE_ID");
            add("ZONE_NAME");
        }});
        put("earn_virtual_currency", new ArrayList<String>() {{
            add("virtual_currency_name");
            add("value");
            add("uid");
            add("ROLE_ID");
            add("ROLE_NAME");
            add("ZONE_ID");
            add("ZONE_NAME");
        }});
        put("select_content", new ArrayList<String>() {{
            add("content_type");
            add("item_id");
        }});
        put("post_score", new ArrayList<String>() {{
            add("level");
            add("character");
            add("score");
            add("uid");
            add("ROLE_ID");
            add("ROLE_NAME");
            add("ZONE_ID");
            add("ZONE_NAME");
        }});
        put("4", new ArrayList<String>() {{
            add("character");
            add("level");
            add("ROLE_ID");
            add("ROLE_NAME");
            add("ZONE_ID");
            add("uid");
        }});
        put("join_group", new ArrayList<String>() {{
            add("group_id");
            add("uid");
            add("ROLE_ID");
            add("ROLE_NAME");
            add("ZONE_ID");
            add("ZONE_NAME");
        }});
        put("login", new ArrayList<String>() {{
            add("method");
            add("uid");
        }});
        put("2", new ArrayList<String>() {{
            add("ROLE_NAME");
            add("ZONE_ID");
            add("ROLE_ID");
        }});
        put("4", new ArrayList<String>() {{
            add("ROLE_ID");
            add("ROLE_NAME");
            add("ZONE_ID");
            add("ZONE_NAME");
        }});
        put("8", new ArrayList<String>() {{
            add("itemId");
            add("uid");
        }});
        put("open_purchase", new ArrayList<String>() {{
            add("itemId");
            add("uid");
        }});
    }};

    /**
     * Argument names and event codes mapped to the names sent to Firebase; any name not listed
     * here is lowercased instead.
     */
    private static final HashMap<String, String> eventArgNameMap = new HashMap<String, String>() {{
        put("ZONE_ID", "server_id");
        put("ZONE_NAME", "server_name");
        put("ROLE_ID", "role_id");
        put("ROLE_NAME", "role_name");
        put("ROLE_LEVEL", "role_level");
        put("VIP", "vip");
        put("2", "enter_server");
        put("4", "create_role");
        put("5", "level_up");
        put("6", "choose_server");
        put("7", "choose_role");
        put("8", "to_purchase");
        put("9", "custom");
    }};

    /**
     * Argument names that reportEvent tries to store as long values rather than strings.
     */
    private static final List<String> longKey = new ArrayList<String>() {{
        add("level");
        add("score");
        add("value");
    }};


    public FirebaseReportObserver(Context context, Subject subject) {
        this.subject = subject;
        this.context = context;
        try {
            // Any failure in the three lookups, such as ClassNotFoundException when the library is
            // absent, lands in the catch with the fields left as they were.
            Class<?> cla = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            mFirebaseAnalytics = cla.getMethod("getInstance", Context.class).invoke(null, context);
            logEvent = cla.getMethod("logEvent", String.class, Bundle.class);
        } catch (Exception e) {
            LogUtil.print("无Firebase模块");
        }
        // Registration happens even without Firebase, so events still reach reportEvent, which
        // then only builds the bundle.
        subject.addObserver(this);
    }

    @Override
    protected String getChannelName() {
        // The English locale keeps the uppercase result independent of the device locale.
        return EventReportChannel.FIREBASE.toString().toUpperCase(Locale.ENGLISH);
    }

    @Override
    protected boolean hasEventArg(String eventName, String argName) {
        // Example: ("login", "uid") gives true, ("login", "level") gives false, and an unlisted
        // event name gives true for any argument.
        List<String> names = eventArgMap.get(eventName);
        return names == null || names.contains(argName);
    }

    @Override
    protected String convertEventArgName(String oldName) {
        // Example: "ZONE_ID" becomes "server_id", while "Score" has no entry and becomes "score".
        return eventArgNameMap.containsKey(oldName) ? eventArgNameMap.get(oldName) : oldName.toLowerCase(Locale.ENGLISH);
    }

    @Override
    protected void reportEvent(String eventName, TreeMap<String, String> args) {
        Bundle bundle = new Bundle();
        if (args != null && !args.isEmpty()) {
            for (String key : args.keySet()) {
                String value = args.get(key);
                // Null or empty values are left out of the bundle entirely.
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                // The rename comes before the long check, so for level_up a role_level of "12" is
                // stored as the long 12 under "level".
                if ("level_up".equals(eventName) && "role_level".equals(key)) {
                    key = "level";
                }
                // A value such as "7" is stored as 7L; "7.5" makes Long.valueOf throw, the catch
                // swallows it, and the value falls through to putString.
                if (longKey.contains(key)) {
                    try {
                        bundle.putLong(key, Long.valueOf(value));
                        continue;
                    } catch (Exception e) {
                    }
                }
                bundle.putString(key, value);
            }
        }
        // Without Firebase the built bundle is discarded; an invoke error is only logged.
        if (logEvent != null && mFirebaseAnalytics != null) {
            try {
                logEvent.invoke(mFirebaseAnalytics, eventName, bundle);
            } catch (Exception e) {
                LogUtil.print("无Firebase模块");
            }
        }
    }

    @Override
    protected boolean isSdkEvent(String eventName) {
        // Only events listed in eventArgMap count, including those with an empty argument list.
        return eventArgMap.containsKey(eventName);
    }

    @Override
    protected void putExtraData(String eventName, TreeMap<String, String> args) {
        if (BelrevexChannelInfo.getInstance() != null) {
            Long uid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid();
            // A uid of 0 or null is skipped, as is any event whose whitelist lacks "uid".
            if (uid != null && uid != 0 && hasEventArg(eventName, "uid")) {
                args.put("uid", uid + "");
            }
        }
    }
}
