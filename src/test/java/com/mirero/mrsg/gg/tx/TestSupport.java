package com.mirero.mrsg.gg.tx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Starts the app as Android does, with the stand-in server, and reads what reached Unity. */
public final class TestSupport {
    private TestSupport() {
    }

    public static MainActicity startApp() throws Exception {
        StandInServer.start();
        UnityPlayer.MESSAGES.clear();
        // Robolectric does not create manifest providers; Android does before the app starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.mirero.mrsg.gg.tx.firebaseinitprovider");
        return Robolectric.buildActivity(MainActicity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (HTTP answers come from other threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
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
