/*
 * Bridges a game to a channel implementation chosen at run time. The application hooks build the
 * application impl named in the shipped config once, and onCreate builds the named channel class
 * by reflection and starts its init. Game calls such as login, pay and report pass through
 * ready(), which drops them with a log line while no channel exists; the lifecycle forwards simply
 * skip. Channel callbacks are wrapped so that channel objects become InitResult, LoginResult and
 * GoodsInfo for the static listeners. All state is static, so each onCreate replaces the channel,
 * activity and init flag kept by the previous one.
 */
package com.belrevex.access.open.fastaccess.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.belrevex.access.open.fastaccess.channel.request.EventType;
import com.belrevex.access.open.fastaccess.channel.request.GoodsInfo;
import com.belrevex.access.open.fastaccess.channel.request.PayParams;
import com.belrevex.access.open.fastaccess.channel.request.PlayerInfo;
import com.belrevex.access.open.fastaccess.channel.result.InitResult;
import com.belrevex.access.open.fastaccess.channel.result.LoginResult;
import com.belrevex.access.open.fastaccess.interf.HLAccountListener;
import com.belrevex.access.open.fastaccess.interf.HLPaymentListener;
import com.belrevex.access.open.fastaccess.interf.HLSystemListener;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.application.AbstractApplicationImpl;
import com.belrevex.open.fastaccess.channel.application.OldProcessApplicationImpl;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.callback.InitCallback;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.callback.PayProduct;
import com.belrevex.open.fastaccess.channel.callback.ProductCallback;
import com.belrevex.open.fastaccess.channel.callback.ThirdPayCallback;
import com.belrevex.open.fastaccess.channel.pojo.FaceBookShareData;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The game's entry to the platform. It builds the channel and application classes the shipped
 * config names, forwards every call and lifecycle event to them, and turns channel callbacks into
 * calls on the three listeners, which must be set before onCreate.
 */
public class FastSdk {

    private static final String SDK_VERSION = "1.0";

    /**
     * Static and public; the channel callbacks read these fields when a result arrives, so
     * replacing a listener later redirects results that are still pending.
     */
    public static HLSystemListener hlSystemListener;
    public static HLPaymentListener hlPaymentListener;
    public static HLAccountListener hlAccountListener;

    /**
     * Shared by attachBaseContext and onApplicationCreate; it stays null while building fails, so
     * each later call tries again.
     */
    private static AbstractApplicationImpl applicationImpl;
    /**
     * Null until onCreate builds it, and set back to null after a failed build; ready() and the
     * lifecycle forwards test it.
     */
    private static AbstractChannelInterfaceImpl channel;
    /**
     * The activity from the latest onCreate; login, logout, pay, report and exit run against it
     * rather than a caller's activity.
     */
    private static Activity activity;
    /**
     * False from the start of each onCreate until the channel reports init success. Only
     * onBackPressed reads it, so a channel that is built but whose init failed or is pending still
     * leads to the game's own exit.
     */
    private static boolean initSuccess;

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Reads the config through the base context. Both application hooks skip the impl when
     * isInheritedChannelApplication(application) is true.
     */
    public static void attachBaseContext(Application application, Context base) {
        AbstractApplicationImpl impl = applicationImpl(base);
        if (impl != null && !impl.isInheritedChannelApplication(application)) {
            impl.attachBaseContext(application, base);
        }
    }

    public static void onApplicationCreate(Application application) {
        // Loads the device id before the impl runs; the later call in onCreate returns at once
        // because the id is already kept.
        AccessHttpService.init(application);
        AbstractApplicationImpl impl = applicationImpl(application);
        if (impl != null && !impl.isInheritedChannelApplication(application)) {
            impl.onApplicationCreate(application);
        }
    }

    /**
     * Builds the channel and starts its init; the outcome reaches hlSystemListener.
     */
    public static void onCreate(Activity activity) {
        FastSdk.activity = activity;
        // Reset before anything can fail, so a second onCreate whose build fails leaves the back
        // key on the game's own exit.
        initSuccess = false;
        AccessHttpService.init(activity);
        final BuildPackageInfo info;
        try {
            info = OldProcessApplicationImpl.getBuildPackageInfo(activity);
            // The named class needs a public constructor taking a BuildPackageInfo and must extend
            // AbstractChannelInterfaceImpl.
            channel = (AbstractChannelInterfaceImpl) Class.forName(info.getChannelImpl())
                    .getConstructor(BuildPackageInfo.class).newInstance(info);
        } catch (Exception | LinkageError e) {
            // Clearing the field keeps a half-built channel from receiving calls; ready() then
            // refuses every game call.
            channel = null;
            // A throwing constructor arrives wrapped in InvocationTargetException, so its cause
            // carries the useful message; without a cause the exception itself is reported.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            LogUtil.e("channel not created: " + cause);
            hlSystemListener.onInitFailed("channel not created: " + cause);
            return;
        }
        // Runs before init so that currentContext is set before init starts.
        channel.onCreate(activity);
        // The base class keeps the login callback, and login() passes none of its own, so every
        // login outcome the channel reports goes through this one object.
        channel.init(activity, new InitCallback() {
            @Override
            public void onInitSuccess(String msg) {
                // Set before the game is notified, so a back press handled inside onInitSuccess
                // already takes the channel's exit.
                initSuccess = true;
                // Built from the shipped config; the channel's message is not used.
                hlSystemListener.onInitSuccess(new InitResult(info.getChannelInfo().getId(), info.getGameId(),
                        info.getChannelInfo().getChannel()));
            }

            @Override
            public void onInitFail(String msg) {
                hlSystemListener.onInitFailed(msg);
            }
        }, new LoginCallback() {
            @Override
            public void onLoginSuccess(UserLoginResponse user) {
                hlAccountListener.onLoginSuccess(new LoginResult(user.getAccessToken(), user.getUid(),
                        user.getChannel(), user.getChannelUid()));
            }

            @Override
            public void onLoginFailed(String msg) {
                hlAccountListener.onLoginFailed(msg);
            }

            @Override
            public void onLogout() {
                hlAccountListener.onLogout();
            }
        });
    }

    public static void login() {
        // The outcome arrives through the login callback given in onCreate, not here.
        if (ready()) channel.login(activity, null);
    }

    public static void logout() {
        if (ready()) channel.logout(activity, null);
    }

    /**
     * Store-priced goods go to hlPaymentListener.onQuerySuccess; a failure is only logged.
     */
    public static void queryGoodsInfo() {
        if (!ready()) return;
        // Passes no id list. Products keep the channel's order, and an empty result is still
        // reported as an empty list.
        channel.getProductInfo(null, new ProductCallback() {
            @Override
            public void onProductInfo(List<PayProduct> productInfo) {
                List<GoodsInfo> goods = new ArrayList<>();
                for (PayProduct product : productInfo) {
                    goods.add(new GoodsInfo(product.getItemId(), product.getPrice(), product.getPriceLocal(), product.getPriceTag()));
                }
                hlPaymentListener.onQuerySuccess(goods);
            }

            @Override
            public void onFail(String msg) {
                LogUtil.e("queryGoodsInfo failed: " + msg);
            }
        });
    }

    public static void pay(PayParams payParams) {
        if (!ready()) return;
        channel.pay(activity, payParams.toChannelPayParams(), new PayCallback() {
            @Override
            public void onSuccess(String msg) {
                hlPaymentListener.onPaySuccess(msg);
            }

            @Override
            public void onFail(String msg) {
                hlPaymentListener.onPayFailed(msg);
            }
        });
    }

    public static void report(EventType eventType, PlayerInfo playerInfo) {
        // Uses the activity from onCreate. For example, report(LevelUp, info) sends ACTION "2"
        // plus the role fields that are set.
        if (ready()) channel.setUserExtData(activity, playerInfo.toUserExtData(eventType));
    }

    public static void gameDataReport(String event, Map<String, Object> data) {
        if (!ready()) return;
        // Values are turned into strings with String.valueOf and sorted by key: {"level": 12,
        // "coins": null} becomes {coins="null", level="12"}.
        TreeMap<String, String> params = new TreeMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        channel.reportData(event, params);
    }

    public static void setUserExtData(Context context, Map<String, String> data) {
        if (ready()) channel.setUserExtData(context, data);
    }

    public static void exit() {
        // The base channel answers at once, so without a channel override the game gets
        // onExitSuccess("exit") straight away.
        if (ready()) channel.exit(activity, null, msg -> hlSystemListener.onExitSuccess(msg));
    }

    /**
     * Back key: the channel's exit once init has succeeded, else the game's own exit.
     */
    public static void onBackPressed() {
        // Tests initSuccess rather than ready(): a channel that exists but has not finished init
        // still leaves the exit to the game.
        if (initSuccess) {
            exit();
        } else {
            hlSystemListener.onCustomExit();
        }
    }

    /**
     * The channel's account screen, or its login when it has none.
     */
    public static void openAccountCenter(Activity activity) {
        // Uses the given activity, not the one kept from onCreate.
        if (!ready()) return;
        if (channel.hasAccountManage()) {
            channel.accountManage(activity, null);
        } else {
            channel.login(activity, null);
        }
    }

    public static void invokeSpecialFunction(int functionCode, Object... params) {
        if (ready()) channel.invokeSpecialFunction(functionCode, params);
    }

    public static Map<Integer, String> getSpecialFunctionCodes() {
        // When not ready this returns a new empty map rather than null, so callers can iterate
        // without a check.
        return ready() ? channel.getSpecialFunctionCodes() : new HashMap<>();
    }

    public static void facebookShare(FacebookShareType type, FaceBookShareData data, FacebookShareCallback callback) {
        if (ready()) channel.facebookShare(type, data, callback);
    }

    public static void facebookShare(FacebookShareType type, String filePath, FacebookShareCallback callback) {
        if (ready()) channel.facebookShare(type, filePath, callback);
    }

    public static void supportShortterm(ThirdPayCallback callback) {
        if (ready()) channel.supportShortterm(callback);
    }

    public static void onResume(Activity activity) {
        // Tests channel directly, so before onCreate or after a failed build these forwards do
        // nothing and log nothing.
        if (channel != null) channel.onResume(activity);
    }

    public static void onPause(Activity activity) {
        if (channel != null) channel.onPause(activity);
    }

    public static void onDestroy(Activity activity) {
        if (channel != null) channel.onDestroy(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (channel != null) channel.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent intent) {
        if (channel != null) channel.onNewIntent(intent);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig, Resources resources) {
        if (channel != null) channel.onConfigurationChanged(activity, newConfig);
    }

    public static Resources getResources(Resources base) {
        // Returns the given resources unchanged.
        return base;
    }

    // The events below have no channel counterpart.

    public static void onStart(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onSaveInstanceState(Bundle outState) {
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
    }

    public static void onTerminate(Application application) {
    }

    public static void onConfigurationChanged(Application application, Configuration newConfig) {
    }

    /**
     * The config's application impl, built once; a class that cannot be built is logged and
     * gives null.
     */
    private static AbstractApplicationImpl applicationImpl(Context context) {
        // A failed build leaves the field null, so the next call reads the config again and
        // retries.
        if (applicationImpl == null) {
            String name = OldProcessApplicationImpl.getBuildPackageInfo(context).getApplicationImpl();
            try {
                // getDeclaredConstructor finds a no-argument constructor of any visibility, but
                // newInstance throws IllegalAccessException if it is not accessible here; that is
                // caught below.
                applicationImpl = (AbstractApplicationImpl) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (Exception | LinkageError e) {
                LogUtil.e("application impl " + name + " not created: " + e);
            }
        }
        return applicationImpl;
    }

    private static boolean ready() {
        // Logs on every refused call, so a game calling before onCreate sees one error line per
        // call.
        if (channel == null) LogUtil.e("FastSdk: no channel, onCreate has not run or failed");
        return channel != null;
    }
}
