package com.mirero.mrsg.gg.tx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.application.OldProcessApplicationImpl;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

/** Starts the app as Android does, with the stand-in server, and reads what reached Unity. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Host host;

    /**
     * The app's singletons that a new process starts without; Robolectric keeps static fields
     * from one test to the next, and these hold the previous test's activity, user or preferences
     * (a map is emptied).
     */
    private static final String[][] PROCESS_STATE = {
            {"com.mirero.mrsg.gg.tx.BelreVexUtils", "context", "curActivity"},
            {"com.mirero.mrsg.gg.tx.CommonUtils", "context"},
            {"com.belrevex.overseas.sdk.HLSdk", "instance", "initSuccess"},
            {"com.belrevex.overseas.sdk.login.OverseaLoginImp", "imp"},
            {"com.belrevex.overseas.sdk.pay.OverseaPayImp", "imp"},
            {"com.belrevex.overseas.sdk.model.BelrevexChannelInfo", "instance"},
            {"com.belrevex.overseas.sdk.service.BelrevexHttpMethods", "mInstance"},
            {"com.belrevex.overseas.sdk.activity.NewAccountManagerActivity", "ac"},
            {"com.belrevex.overseas.sdk.floatwindow.MyWindowManager", "activity", "floatView"},
            {"com.belrevex.overseas.sdk.handler.BIPollingHandler", "context"},
            {"com.belrevex.overseas.sdk.service.BIPollingService", "manager", "pendingIntent_start", "pendingIntent_stop"},
            {"com.belrevex.overseas.sdk.module.googlepay.GooglePayImp", "billingClient", "canPay"},
            {"com.belrevex.overseas.sdk.module.googlepay.SpUtils", "mSp"},
            {"com.belrevex.overseas.sdk.util.ResUtils", "context"},
            {"com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl", "userLoginResponse"},
            {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"},
            {"com.belrevex.overseas.sdk.util.SharedpreferencesUtil", "INSTANCES"},
            {"com.facebook.AccessToken", "current"},
    };

    public static MainActicity startApp() throws Exception {
        for (String[] state : PROCESS_STATE) {
            for (int i = 1; i < state.length; i++) {
                Field field = Class.forName(state[0]).getDeclaredField(state[i]);
                field.setAccessible(true);
                if (field.getType() == Map.class) ((Map<?, ?>) field.get(null)).clear();
                else field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
        }
        UnityPlayer.MESSAGES.clear();
        host = new Host();
        return (MainActicity) host.foreground();
    }

    /** Edits the shipped channel config's extendInfo text, as another package would ship it; returns the text before. */
    public static String editExtendInfo(UnaryOperator<String> edit) throws Exception {
        ChannelInfo channel = OldProcessApplicationImpl.getBuildPackageInfo(host.foreground()).getChannelInfo();
        Field extendInfo = ChannelInfo.class.getDeclaredField("extendInfo");
        extendInfo.setAccessible(true);
        String before = (String) extendInfo.get(channel);
        extendInfo.set(channel, edit.apply(before));
        return before;
    }

    /** Runs the main looper until the condition holds (HTTP answers come from other threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            if (host != null) {
                host.settle(50);
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(25);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The JSON payloads sent to Unity for this action, in order. */
    public static List<JSONObject> unity(int action) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String line : new ArrayList<>(UnityPlayer.MESSAGES)) {
            JSONObject json = new JSONObject(line.substring(line.indexOf('{')));
            if (json.getInt("action") == action) found.add(json);
        }
        return found;
    }

    public static JSONObject awaitUnity(int action) throws Exception {
        return awaitUnity(action, 1);
    }

    /** The newest Unity message for this action, once at least count have arrived. */
    public static JSONObject awaitUnity(int action, int count) throws Exception {
        await(() -> {
            try {
                return unity(action).size() >= count;
            } catch (Exception e) {
                return false;
            }
        });
        List<JSONObject> found = unity(action);
        if (found.size() < count) throw new AssertionError("no Unity message for action " + action + " in " + UnityPlayer.MESSAGES);
        return found.get(found.size() - 1);
    }
}
