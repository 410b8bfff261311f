/*
 * Runs the SDK's login flow around a game activity: login and accountManage open the SDK's login
 * or account screens, and results come back as local broadcasts that an inner BroadcastReceiver
 * turns into LoginCallback calls, bind dialogs and logout. A successful login stores the user in
 * the HTTP layer, channel info and AccountManager, may start the floating window, then notifies
 * the callback and handles push tags and an optional login event. The lifecycle methods forward to
 * the floating window when it is shown, and onDestroy unregisters the receiver, which login
 * registers again when needed. init must run first so loginCallback is set before any broadcast or
 * logout uses it.
 */
package com.belrevex.overseas.sdk.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.activity.BaseContentActivity;
import com.belrevex.overseas.sdk.activity.NewAccountManagerActivity;
import com.belrevex.overseas.sdk.api.IHLSdk;
import com.belrevex.overseas.sdk.api.LoginCallback;
import com.belrevex.overseas.sdk.api.OverseaLogin;
import com.belrevex.overseas.sdk.floatwindow.MyWindowManager;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.FacebookLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.google.GoogleLogout;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.ResUtils;
import com.belrevex.overseas.sdk.util.UISwitchUtil;
import com.belrevex.overseas.sdk.util.Util;
import com.belrevex.overseas.sdk.xgpush.PushTagsCallback;

import java.util.TreeMap;

public class OverseaLoginImp implements OverseaLogin {

    private final Activity activity;
    private LoginCallback loginCallback;
    private boolean isLogining = false;
    private final IHLSdk sdk;
    /**
     * Created once per game activity. Later getInstance calls return this instance and ignore
     * their activity and sdk until that activity is destroyed, so a live activity is kept for
     * dialogs and screen starts.
     */
    private static OverseaLoginImp imp;
    /**
     * Registered by the constructor and by login when missing; onDestroy unregisters it and nulls
     * this field but keeps localBroadcastManager.
     */
    private LocalReceiver localReceiver;
    public LocalBroadcastManager localBroadcastManager;

    private OverseaLoginImp(Activity activity, IHLSdk sdk) {
        this.sdk = sdk;
        this.activity = activity;
        // Registration happens at construction, so broadcasts are received even before login is
        // called.
        registerBroadcast(activity);
        ResUtils.init(activity.getApplicationContext());
    }

    /**
     * The user goes into BelrevexHttpMethods and BelrevexChannelInfo before the callback, so code
     * the callback triggers already sees the logged-in user.
     */
    private void loginSuccessd(final LoginInfo loginInfo, String msg) {
        BelrevexHttpMethods.getInstance().setUser(loginInfo.getUser());
        BelrevexChannelInfo.getInstance().setUserLoginInfo(loginInfo);
        User loginUser = loginInfo.getUser();
        // loginInfo must carry a non-null user, since getUid is called on it here.
        AccountManager.storeAccount(loginUser.getUid(), loginInfo.getCurAccount(), loginInfo.getPassword(), loginInfo.getLoginType());
        // The floating window starts only when channel info allows it; clientShow is set so the
        // lifecycle methods forward to it.
        if (BelrevexChannelInfo.getInstance().isShowFloatWindow()) {
            BelrevexChannelInfo.getInstance().setClientShow(true);
            MyWindowManager.init(activity);
        }
        loginCallback.onLoginSuccess(loginUser);
        // If the push tags lack the text "创建角色:是" (created role: yes), the tag "创建角色:否" (created
        // role: no) is added.
        HLSdk.queryTags(activity, new PushTagsCallback() {
            @Override
            public void onTagsResult(String tagsJson) {
                if (!tagsJson.contains("创建角色:是")) {
                    HLSdk.updateTags(activity, new String[]{"创建角色:否"});
                }
            }
        });
        // The extra login event, keyed by uid and the user's channel as method, is sent only when
        // a reporter is set; TreeMap keeps the keys sorted.
        if (HLSdk.userExtReporter != null && loginUser != null) {
            TreeMap<String, String> loginMap = new TreeMap<>();
            loginMap.put("uid", loginUser.getUid() + "");
            loginMap.put("method", loginUser.getChannel());
            HLSdk.userExtReporter.report(
                    "login", loginMap);
        } else if (loginUser == null) {
            msg = TextUtils.isEmpty(msg) ? "" : msg;
            loginCallback.onLoginFailed(msg);
        }
    }

    /**
     * One receiver covers the five login, logout and bind actions; registering again replaces the
     * localReceiver field.
     */
    private void registerBroadcast(Activity activity) {
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belrevex.overseas.sdk.receiver.local.LOGIN_ERR");
        intentFilter.addAction("com.belrevex.overseas.sdk.receiver.local.LOGIN");
        intentFilter.addAction("com.belrevex.overseas.sdk.receiver.local.LOGOUT");
        intentFilter.addAction("com.belrevex.overseas.sdk.receiver.local.BIND");
        intentFilter.addAction("com.belrevex.overseas.sdk.receiver.local.BIND_ERR");
        localReceiver = new LocalReceiver();
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        LogUtil.print("注册广播成功!");
    }

    /**
     * A new instance, and so a new receiver, is made only on the first call or after the stored
     * activity is destroyed.
     */
    public static OverseaLogin getInstance(Activity context, IHLSdk sdk) {
        if (imp == null || imp.activity.isDestroyed()) {
            imp = new OverseaLoginImp(context, sdk);
        }
        return imp;
    }

    @Override
    public void init(IHLSdk sdk, Activity context, LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
        // loginCallback is set only here, so a login broadcast handled before init would reach a
        // null callback in loginSuccessd.
        UISwitchUtil.setUiType(BelrevexChannelInfo.getInstance().getUitype(), context);
    }

    @Override
    public void accountManage() {
        // A missing login info or a user that is not logged in goes to sdk.login; otherwise the
        // login-view flag picks BaseContentActivity with 1 or NewAccountManagerActivity.
        if (BelrevexChannelInfo.getInstance().getUserLoginInfo()==null ||
                !BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().isLoginedUser()) {
            sdk.login(activity);
        } else {
            if(BelrevexChannelInfo.getInstance().isShowLoginView()){
                BaseContentActivity.start(activity,1,null);
            }else {
                activity.startActivity(new Intent(activity, NewAccountManagerActivity.class));
            }
        }
    }

    @Override
    public void login(Activity activity) {
        // Registers again after onDestroy nulled the receiver, using the activity passed here.
        if(localReceiver==null || localBroadcastManager==null){
            registerBroadcast(activity);
        }
        // The login-view flag picks whether BaseContentActivity gets 0 or 3.
        if(BelrevexChannelInfo.getInstance().isShowLoginView()){
            BaseContentActivity.start(activity,0,null);
        }else {
            BaseContentActivity.start(activity,3,null);
        }
    }

    @Override
    public void logout(Activity activity) {
        // Precondition: user login info must exist, since its login type is read for this log.
        LogUtil.print("oversea logout:  loginType=" + BelrevexChannelInfo.getInstance().getUserLoginInfo().getLoginType());
        LogUtil.print("remove three logout");
        AccountManager.clearLoginType(); // a logout (switch account) ends the auto login: the next login screen lists the saved accounts
        // The floating window hears of the logout only when it is both enabled and shown.
        if (BelrevexChannelInfo.getInstance().isShowFloatWindow()) {
            if (BelrevexChannelInfo.getInstance().isClientShow()) {
                LogUtil.print("悬浮窗登出");
                MyWindowManager.onLogout();
            }
        }
        // The callback is notified last, after saved state and the window are updated.
        loginCallback.onLogout();
    }

    @Override
    public void onPause(Context context) {
        //防止未初始化时报错
        if (BelrevexChannelInfo.getInstance() != null && BelrevexChannelInfo.getInstance().isShowFloatWindow() &&
                BelrevexChannelInfo.getInstance().isClientShow()) {
            // The instance null check lets lifecycle calls arrive before the SDK is set up; the
            // same three-part condition guards onResume, onConfigurationChanged and onDestroy.
            MyWindowManager.onPause();
        }
    }

    @Override
    public void onResume(Context context) {
        if (BelrevexChannelInfo.getInstance() != null && BelrevexChannelInfo.getInstance().isShowFloatWindow() &&
                BelrevexChannelInfo.getInstance().isClientShow()) {
            MyWindowManager.onResume();
        }
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        if (BelrevexChannelInfo.getInstance() != null && BelrevexChannelInfo.getInstance().isShowFloatWindow() &&
                BelrevexChannelInfo.getInstance().isClientShow()) {
            MyWindowManager.onConfigurationChanged(context, newConfig);
        }
    }

    @Override
    public void onDestroy(Context context) {
        if (BelrevexChannelInfo.getInstance() != null && BelrevexChannelInfo.getInstance().isShowFloatWindow()
                && BelrevexChannelInfo.getInstance().isClientShow()) {
            MyWindowManager.onDestroy();
        }
        // 解绑广播
        if (localBroadcastManager != null) {
            // Because localBroadcastManager stays set, login relies on the nulled localReceiver to
            // know it must register again.
            localBroadcastManager.unregisterReceiver(localReceiver);
            localReceiver = null; // a later login() registers again
        }
    }

    /**
     * 接收本地登录广播
     */
    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.print("onReceive：" + intent);
            String action = intent.getAction();
            // failMsg is read for every action; only LOGIN_ERR and LOGIN pass it on.
            String msg = intent.getStringExtra("failMsg");
            if ("com.belrevex.overseas.sdk.receiver.local.LOGIN_ERR".equals(action)) {// 登录失败
                if (loginCallback != null) {
                    String loginResult = intent.getStringExtra("loginResult");


                    // The raw loginResult string and failure message go to the game unchanged.
                    loginCallback.loginErrInfo(loginResult, msg);

                }
            } else if ("com.belrevex.overseas.sdk.receiver.local.BIND_ERR".equals(action)) { // 绑定失败
                if (loginCallback != null) {
                    String loginResult = intent.getStringExtra("loginResult");
                    // The loginResult extra is formatted into the bind-error text.
                    String binerrinfo = activity.getString(R.string.hl_bind_channel_error, loginResult);
                    AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.Belrevex_Dialog_CustomTheme)
                            .setMessage(binerrinfo).setPositiveButton(R.string.hl_dialog_exit_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    alertDialog.show();
                    try {
                        // Compares the whole uiMode value with 0x21, so buttons turn white only
                        // for that exact value; any exception in this block is logged and the
                        // dialog still goes full screen.
                        int uiMode = activity.getApplicationContext().getResources().getConfiguration().uiMode;
                        //如果是暗黑模式
                        if (uiMode == 0x21) {
                            Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            btn.setTextColor(Color.WHITE);
                            Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            btnNegative.setTextColor(Color.WHITE);
                        }
                    }catch (Exception e){
                        LogUtil.e("UI Mode exception:"+e.getMessage());
                    }
                    Util.setDialogFullScreen(alertDialog);
                }
            } else if ("com.belrevex.overseas.sdk.receiver.local.LOGIN".equals(action)) {// 登录
                // Only a true loginResult with a LoginInfo extra proceeds; a false result or
                // missing user does nothing.
                boolean loginResult = intent.getBooleanExtra("loginResult", false);
                if (loginResult) {
                    LoginInfo loginInfo = (LoginInfo) intent.getSerializableExtra("user");
                    if (loginInfo == null) {
                        return;
                    }
                    loginSuccessd(loginInfo, msg);
                }
            } else if ("com.belrevex.overseas.sdk.receiver.local.LOGOUT".equals(action)) {// 登出
                // Goes through the sdk rather than calling logout directly.
                sdk.logout(activity);
            } else if ("com.belrevex.overseas.sdk.receiver.local.BIND".equals(action)) { // 绑定、 绑定存在
                LoginInfo loginInfo = (LoginInfo) intent.getSerializableExtra("user");
                if (loginInfo == null) {
                    return;
                }
                // A null tag, or any value other than 0 to 3, does nothing.
                Integer bindChannelTag = loginInfo.getBindChannelTag();
                if (bindChannelTag != null) {
                    final String channel = intent.getStringExtra("BIND_CHANNEL");
                    final String userinfo = intent.getStringExtra("BIND_SHOW");
                    String bindInfo = null;
                    switch (bindChannelTag) {
                        // Tag 0 shows a toast, saves the bind info under the user's uid, then
                        // handles it as a login success with an empty message.
                        case 0:
                            Toast.makeText(context, activity.getString(R.string.hl_btn_text_fast_regist_have_binduser), Toast.LENGTH_SHORT)
                                    .show();
                            AccountManager.saveBindInfo(activity, loginInfo.getUser().getUid(), channel, userinfo);
                            loginSuccessd(loginInfo, "");
                            break;
                        // Cases 1, 2 and 3 fall through, each setting bindInfo only if still
                        // empty, so the entry case's text wins: tag 2 skips case 1, sets the
                        // uid-used text, keeps it through case 3 and shows the dialog.
                        case 1:
                            bindInfo = activity.getString(
                                    R.string.hl_bind_channel_binded, channel);
                        case 2:
                            if (TextUtils.isEmpty(bindInfo)) {
                                bindInfo = activity.getString(
                                        R.string.hl_bind_channel_uid_used, channel);
                            }
                        case 3:
                            if (TextUtils.isEmpty(bindInfo)) {
                                bindInfo = activity.getString(
                                        R.string.hl_bind_channel_uid_new, channel);
                            }
                            AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.Belrevex_Dialog_CustomTheme)
                                    .setMessage(bindInfo).setPositiveButton(R.string.hl_dialog_exit_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Logout is broadcast before the login with the same
                                            // LoginInfo, and the two are delivered in that order,
                                            // so the current session ends before the bound account
                                            // logs in.
                                            LocalBroadcastManager.getInstance(activity)
                                                    .sendBroadcast(new Intent("com.belrevex.overseas.sdk.receiver.local.LOGOUT"));
                                            Intent brocast = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN");
                                            brocast.putExtra("loginResult", true);
                                            brocast.putExtra("user", loginInfo);
                                            LocalBroadcastManager.getInstance(activity).sendBroadcast(brocast);

                                        }
                                    }).setNegativeButton(R.string.hl_dialog_exit_close, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Closing only signs the third-party account out for
                                            // google or facebook; the SDK session is left as is.
                                            dialog.dismiss();
                                            if ("google".equals(channel)) {
                                                GoogleLogout.getInstance().logOut(activity);
                                            } else if ("facebook".equals(channel)) {
                                                FacebookLogin
                                                        .disconnectFromFacebook();
                                            }
                                        }
                                    }).create();
                            alertDialog.show();
                            try {
                                // Same uiMode check and logging as the bind-error dialog; this
                                // dialog has both buttons.
                                int uiMode = activity.getApplicationContext().getResources().getConfiguration().uiMode;
                                //如果是暗黑模式
                                if (uiMode == 0x21) {
                                    Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                    btnNegative.setTextColor(Color.WHITE);
                                    Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    btnPositive.setTextColor(Color.WHITE);
                                }
                            }catch (Exception e){
                                LogUtil.e("UI Mode exception:"+e.getMessage());
                            }
                            Util.setDialogFullScreen(alertDialog);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
