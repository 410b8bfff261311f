package com.mirero.mrsg.gg.tx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;

import standin.server.StandInServer;

/**
 * Starts the app as Android would (the manifest's application, then the launcher activity) with the
 * stand-in server running, and plays the Unity game's part and a user's part from a script:
 * {@code call Method [arg]}, {@code tap <id-name>}, {@code type <id-name> <text>}, {@code back},
 * {@code shot <file.png>}. Run: {@code mvn -B -q test -Dtest=Start -Dscript=start/example.txt}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private Activity foreground;

    @Test
    public void run() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) { foreground = a; }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        // Android creates the manifest's providers before the app starts; Robolectric leaves that to us.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.mirero.mrsg.gg.tx.firebaseinitprovider");
        Robolectric.buildActivity(MainActicity.class).setup();
        // What the Unity game does when it starts.
        Object[] bridges = {new BelreVexUtils("SDKManager", "u3dCallback", 1), new CommonUtils("SDKManager", "u3dCallback")};
        settle();
        String script = System.getProperty("script");
        BufferedReader in = new BufferedReader(script == null || script.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(script));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] w = line.split(" ", 3);
            try {
                switch (w[0]) {
                    case "call": call(bridges, w[1], w.length > 2 ? w[2] : null); break;
                    case "tap": view(w[1]).performClick(); break;
                    case "type": ((TextView) view(w[1])).setText(w.length > 2 ? w[2] : ""); break;
                    case "back": foreground.onBackPressed(); break;
                    case "shot": shot(w[1]); break;
                    default: System.out.println("unknown command: " + w[0]);
                }
            } catch (Exception e) {
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
            settle();
        }
    }

    private static void call(Object[] bridges, String name, String arg) throws Exception {
        for (Object bridge : bridges) {
            for (Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == (arg == null ? 0 : 1)) {
                    if (arg == null) m.invoke(bridge); else m.invoke(bridge, arg);
                    return;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Runs the main looper while HTTP answers arrive (the Unity stand-in prints each message), then prints the screen. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        StringBuilder screen = new StringBuilder("screen: " + (foreground == null ? "none" : foreground.getClass().getSimpleName()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) screen.append(" + dialog");
        describe(root(), screen);
        System.out.println(screen);
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return foreground == null ? null : foreground.getWindow().getDecorView();
    }

    private static void describe(View v, StringBuilder out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v.getId() != View.NO_ID && v.getId() > 0x7f000000) {
            out.append("\n  [").append(v.getResources().getResourceEntryName(v.getId())).append("]");
            if (v instanceof TextView) out.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private View view(String idName) {
        View root = root();
        int id = root.getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        View v = id == 0 ? null : root.findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on this screen");
        return v;
    }

    private void shot(String file) throws Exception {
        View root = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
