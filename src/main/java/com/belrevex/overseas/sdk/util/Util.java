package com.belrevex.overseas.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.overseas.sdk.model.BuildPackageInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Static helpers of the SDK screens: window and screen measures, input checks, resource lookup by
 * name, and which SDK edition (global or Chinese) this package is.
 */
public class Util {

    /**
     * A username is 6 to 20 letters, digits or underscores and starts with a letter.
     */
    private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{5,19}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /**
     * A mobile number is 11 digits starting with 1.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /**
     * Full-screen flags: no status bar, navigation hidden until swiped in.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static boolean isScreenOriatationLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setFullScreen(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(IMMERSIVE);
    }

    /**
     * Status bar height in pixels, 0 when the system does not name one.
     */
    public static int getStatusHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean checkPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean checkAccount(String account) {
        return account != null && ACCOUNT.matcher(account).matches();
    }

    /**
     * True for the global edition, false for the Chinese one: the "sdkType" of the extendInfo JSON
     * in BuildPackageInfo, true when it is missing or unreadable.
     */
    public static boolean isGlobal() {
        String extendInfo = BuildPackageInfo.getInstance().getExtendInfo();
        if (TextUtils.isEmpty(extendInfo)) {
            return true;
        }
        try {
            return new JSONObject(extendInfo).optBoolean("sdkType", true);
        } catch (JSONException e) {
            return true;
        }
    }

    /**
     * The keyboard's done key (or enter) on the text field clicks the button.
     */
    public static void processKeyDone(TextView textView, final Button button) {
        textView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    button.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The SIM's own number without a leading "+86", or null when it is unknown or the phone
     * permission is missing.
     */
    public static String readPhoneNumber(Activity activity) {
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            if (number != null && number.startsWith("+86")) {
                number = number.substring(3);
            }
            return number;
        } catch (Exception e) {
            LogUtil.print("readPhoneNumber: " + e.getMessage());
            return null;
        }
    }

    /**
     * Keeps the game full screen while a dialog is up. Call it after show().
     */
    public static void setDialogFullScreen(AlertDialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(IMMERSIVE);
        }
    }

    /**
     * The app resource of that name and type ("drawable", "string", ...), or 0 when none.
     */
    public static int getResID(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static void logMap(Map<String, String> map) {
        if (map == null) {
            LogUtil.print("map: null");
            return;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            LogUtil.print(entry.getKey() + " = " + entry.getValue());
        }
    }
}
