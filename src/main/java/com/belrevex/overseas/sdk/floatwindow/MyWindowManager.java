/*
 * Keeps one draggable icon in the game activity's window. init adds it at the left edge, a third
 * of the way down. Dragging moves it, and on release it snaps to the nearer side and shows that
 * side's icon. A touch that never leaves the touch slop opens the account centre. All state is
 * static, so init first removes any icon an earlier call added. Pause and resume only hide and
 * show the icon, while onLogout removes it and turns client display off in the channel info.
 */
package com.belrevex.overseas.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.UISwitchUtil;

/**
 * The float window shown over the game after login when the server turns it on: an icon that can
 * be dragged, docks to the nearer side and opens the account centre when tapped.
 */
public class MyWindowManager {

    /**
     * The activity whose window manager both adds and removes the icon.
     */
    private static Activity activity;
    private static ImageView floatView;
    /**
     * With gravity TOP|START, x and y are offsets from the window's top-left corner.
     */
    private static WindowManager.LayoutParams params;
    /**
     * Default, left-docked and right-docked icons.
     */
    private static int[] icons;

    public static void init(Activity act) {
        onDestroy();
        activity = act;
        icons = UISwitchUtil.getFloatWindowDefLeftRight(act);
        floatView = new ImageView(act);
        floatView.setImageResource(icons[1]);
        // TYPE_APPLICATION puts the view in this activity's window, and FLAG_NOT_FOCUSABLE leaves
        // key input to the game.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.y = act.getResources().getDisplayMetrics().heightPixels / 3;
        floatView.setOnTouchListener(new View.OnTouchListener() {
            // The distance a finger must travel before the touch counts as a drag rather than a
            // tap.
            private final int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
            private float downX, downY;
            private int startX, startY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // Offsets are measured in raw screen coordinates from the down point and
                        // added to the position held at touch-down. For example, a start x of 0
                        // and a finger moved 40 px right gives x 40.
                        startX = params.x;
                        startY = params.y;
                        moved = false;
                        // The default icon is shown while the icon is held.
                        floatView.setImageResource(icons[0]);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Once the finger passes the slop, the touch stays a drag even if the
                        // finger comes back.
                        if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            moved = true;
                        }
                        params.x = startX + (int) dx;
                        params.y = startY + (int) dy;
                        activity.getWindowManager().updateViewLayout(floatView, params);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled touch also docks, but only an UP without a drag opens the
                        // account centre. The null check skips that call when no API instance is
                        // set.
                        dock();
                        if (!moved && event.getAction() == MotionEvent.ACTION_UP && HLSdk.getApi() != null) {
                            HLSdk.getApi().accountManage();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        activity.getWindowManager().addView(floatView, params);
        LogUtil.print("float window shown");
    }

    /**
     * Moves the icon to the nearer screen side and shows that side's icon.
     */
    private static void dock() {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Compares the icon's centre with the screen's centre. With a width of 1080 and a 100 px
        // icon at x 500, the centre is 550, not below 540, so the icon docks right at x 980.
        boolean left = params.x + floatView.getWidth() / 2 < screenWidth / 2;
        params.x = left ? 0 : screenWidth - floatView.getWidth();
        floatView.setImageResource(left ? icons[1] : icons[2]);
        activity.getWindowManager().updateViewLayout(floatView, params);
    }

    public static void onLogout() {
        onDestroy();
        if (BelrevexChannelInfo.getInstance() != null) {
            BelrevexChannelInfo.getInstance().setClientShow(false);
        }
    }

    public static void onPause() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    public static void onResume() {
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        }
    }

    public static void onDestroy() {
        if (floatView != null) {
            // The view is removed at once, so init can add a new one straight after. Setting
            // floatView to null makes later pause, resume and configuration calls do nothing.
            activity.getWindowManager().removeViewImmediate(floatView);
            floatView = null;
        }
    }

    /**
     * The screen width changes with the orientation, so the icon docks again.
     */
    public static void onConfigurationChanged(Context context, Configuration newConfig) {
        if (floatView != null) {
            // dock reads the new screen width from the activity's resources.
            dock();
        }
    }
}
