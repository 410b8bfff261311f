package com.mirero.mrsg.gg.tx;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrevex.access.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.pojo.FaceBookShareData;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import standin.server.StandInServer;

/**
 * Starts the app as Android would (the manifest's application, then the launcher activity) with the
 * stand-in server running, and plays the Unity game's part and a user's part from a script:
 * {@code call Method [arg]}, {@code tap <id-name> [times]}, {@code type <id-name> <text>}, {@code back},
 * {@code shot <file.png>}, {@code set <setting> <json>} (a stand-in server setting) and {@code restart}
 * (the game's process starts again, saved data kept). Run: {@code mvn -B -q test -Dtest=Start -Dscript=start/example.txt}.
 * Also: {@code tap <id-name> <text>} (the row of a list that shows the text), {@code pref <file> <key> <value>}
 * (an app preference, such as a sign-in stand-in's "cancel"), {@code server <path> <form>} (a request to the
 * stand-in server from another device), {@code share <TYPE> <filePath | FaceBookShareData JSON>}
 * (FastSdk.facebookShare); "@/" in a file name is the app's files directory. {@code -DchannelInfo=<json>}
 * sets SDK server channel switches (such as showLoginView) before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private Host host;
    /** The data object of the last {@code server} answer that had one; a script line's "${key}" is its value. */
    private JSONObject answer = new JSONObject();
    private int toasts;

    @Test
    public void run() throws Exception {
        host = new Host();
        JSONObject switches = new JSONObject(System.getProperty("channelInfo", "{}"));
        for (Iterator<String> keys = switches.keys(); keys.hasNext(); ) {
            String key = keys.next();
            StandInServer.start().sdk.settings.getJSONObject("channelInfo").put(key, switches.get(key));
        }
        Object[] bridges = bridges();
        settle();
        String script = System.getProperty("script");
        BufferedReader in = new BufferedReader(script == null || script.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(script));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                String key = keys.next();
                line = line.replace("${" + key + "}", answer.optString(key));
            }
            System.out.println("> " + line);
            String[] w = line.split(" ", 3);
            try {
                switch (w[0]) {
                    case "call": call(bridges, w[1], w.length > 2 ? w[2] : null); break;
                    case "tap":
                        if (w.length > 2 && !w[2].matches("\\d+")) click(host.view(w[1], w[2]));
                        else for (int n = w.length > 2 ? Integer.parseInt(w[2]) : 1; n > 0; n--) click(host.view(w[1]));
                        break;
                    case "type": ((TextView) host.view(w[1])).setText(w.length > 2 ? w[2] : ""); break;
                    case "back": host.foreground().onBackPressed(); break;
                    case "shot": shot(files(w[1])); break;
                    case "restart": TestSupport.startApp(); host = TestSupport.host; bridges = bridges(); break;
                    case "set": set(w[1], w[2]); break;
                    case "pref": pref(w[1], w[2].split(" ", 2)); break;
                    case "server": server(w[1], w.length > 2 ? w[2] : ""); break;
                    case "share": share(FacebookShareType.valueOf(w[1]), files(w[2])); break;
                    default: System.out.println("unknown command: " + w[0]);
                }
            } catch (Exception e) {
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
            settle();
        }
    }

    /** As a finger: a view that takes no click hands it to the nearest enclosing view that does. */
    private static void click(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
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

    /** What the Unity game does when it starts. */
    private static Object[] bridges() {
        return new Object[]{new BelreVexUtils("SDKManager", "u3dCallback", 1), new CommonUtils("SDKManager", "u3dCallback")};
    }

    /** Sets a stand-in server setting, a path into sdk.json such as channelInfo.showLoginView, to a JSON value. */
    private static void set(String path, String value) throws Exception {
        JSONObject node = StandInServer.start().sdk.settings;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) node = node.getJSONObject(keys[i]);
        node.put(keys[keys.length - 1], new JSONTokener(value).nextValue());
    }

    private static String files(String name) {
        return name.replace("@/", RuntimeEnvironment.getApplication().getFilesDir() + "/");
    }

    private static void pref(String file, String[] keyValue) {
        SharedPreferences.Editor edit = RuntimeEnvironment.getApplication().getSharedPreferences(file, 0).edit();
        if (keyValue[1].matches("true|false")) edit.putBoolean(keyValue[0], Boolean.parseBoolean(keyValue[1]));
        else if (keyValue[1].matches("-?\\d{1,9}")) edit.putInt(keyValue[0], Integer.parseInt(keyValue[1]));
        else edit.putString(keyValue[0], keyValue[1]);
        edit.commit();
    }

    private void server(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.PORT + path).openConnection();
        http.setRequestProperty("udid", "another-device");
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        String text = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("server: " + text);
        JSONObject data = new JSONObject(text).optJSONObject("data");
        if (data != null) answer = data;
    }

    private static void share(FacebookShareType type, String arg) {
        FacebookShareCallback callback = new FacebookShareCallback() {
            public void onSuccess(String msg) { System.out.println("share onSuccess " + msg); }
            public void onCancel() { System.out.println("share onCancel"); }
            public void onError(String msg) { System.out.println("share onError " + msg); }
        };
        if (arg.startsWith("{")) FastSdk.facebookShare(type, JSON.parseObject(arg, FaceBookShareData.class), callback);
        else FastSdk.facebookShare(type, arg, callback);
    }

    /** Runs the app while HTTP answers arrive (the Unity stand-in prints each message), then prints the screen. */
    private void settle() throws InterruptedException {
        host.settle(1500);
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        StringBuilder screen = new StringBuilder("screen: " + host.foreground().getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) screen.append(" + dialog");
        describe(host.screen(), screen);
        System.out.println(screen);
    }

    private static void describe(View v, StringBuilder out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v.getId() != View.NO_ID && (v.getId() > 0x7f000000 || v instanceof TextView && v.getId() > 0)) {
            out.append("\n  [").append(v.getResources().getResourceEntryName(v.getId())).append("]");
            if (v instanceof TextView) out.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private void shot(String file) throws Exception {
        View root = host.screen();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
