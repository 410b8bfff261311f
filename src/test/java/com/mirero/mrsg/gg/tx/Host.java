package com.mirero.mrsg.gg.tx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * Plays Android's part around the app under Robolectric: starts it from its manifest with the
 * stand-in server running, launches the activities it starts, finishes them and hands their
 * results back, and runs the main looper while HTTP answers arrive.
 */
public final class Host {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();

    public Host() throws Exception {
        StandInServer.start();
        // Android creates the manifest's providers before the app starts; Robolectric leaves that to us.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.mirero.mrsg.gg.tx.firebaseinitprovider");
        stack.add(Robolectric.buildActivity(MainActicity.class).setup());
        requestCodes.add(-1);
    }

    /** Android destroys the game's activity and creates it again, as on a rotation. */
    public Activity recreateGame() {
        stack.get(0).recreate();
        return stack.get(0).get();
    }

    public Activity foreground() {
        return stack.get(stack.size() - 1).get();
    }

    /** The showing dialog's window, else a showing popup's (such as a drop-down list), else the foreground activity's. */
    public View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) return popup.getContentView().getRootView();
        return foreground().getWindow().getDecorView();
    }

    /** Runs the looper for about the given time, launching and finishing activities as the app asks. */
    public void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
            while (launchStarted() | finishFinished()) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private boolean launchStarted() {
        // Every start goes through the one instrumentation, whichever activity reads it.
        ShadowActivity.IntentForResult started = shadowOf(foreground()).getNextStartedActivityForResult();
        if (started == null) return false;
        Intent intent = started.intent;
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // The system's permission dialog, answered "Allow".
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            foreground().onRequestPermissionsResult(started.requestCode, names, new int[names.length]);
            return true;
        }
        Class<? extends Activity> type = appActivity(intent);
        if (type == null) {
            System.out.println("started outside the app: " + intent);
            return true;
        }
        stack.get(stack.size() - 1).pause();
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(started.requestCode);
        return true;
    }

    private boolean finishFinished() {
        boolean any = false;
        for (int i = stack.size() - 1; i > 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) continue;
            if (!activity.isDestroyed()) stack.get(i).pause().stop().destroy();
            int requestCode = requestCodes.remove(i);
            stack.remove(i);
            any = true;
            if (i == stack.size()) {
                Activity parent = stack.get(i - 1).get();
                if (requestCode >= 0) {
                    shadowOf(parent).receiveResult(new Intent(parent, activity.getClass()),
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                stack.get(i - 1).resume();
            }
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> appActivity(Intent intent) {
        if (intent.getComponent() == null) return null;
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            return Activity.class.isAssignableFrom(type) ? (Class<? extends Activity>) type : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** A view of the current screen by its id name ("android:button1" for framework ids). */
    public View view(String idName) {
        View root = screen();
        Application app = RuntimeEnvironment.getApplication();
        String pkg = idName.startsWith("android:") ? "android" : app.getPackageName();
        int id = root.getResources().getIdentifier(idName.substring(idName.indexOf(':') + 1), "id", pkg);
        View v = id == 0 ? null : root.findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on this screen");
        return v;
    }

    /** Of the views with this id name (the rows of a list share one), the one that shows the text. */
    public View view(String idName, String text) {
        int id = view(idName).getId();
        ArrayList<View> found = new ArrayList<>();
        screen().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
                if (((View) p).getId() == id) return (View) p;
            }
        }
        throw new IllegalArgumentException("no view " + idName + " showing " + text + " on this screen");
    }
}
