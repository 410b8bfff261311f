/*
 * Runs the silent login step when the login screen opens, reusing a cached third-party token when
 * one exists. onActivityCreated reads the stored login type and the accessToken from the
 * "thirdpartUserInfo" preferences. It then calls clientQuickLogin if a token exists, or
 * clientDefualtLogin if not. Types 1, 2, 5 and 6 start a provider flow or a cached-token request
 * that reports to thirdPartListener; any other type makes a trial login that reports to
 * observerOnNextAndErrorListener. Both listeners send a local broadcast or report the outcome,
 * then finish the holding activity. quickAuthorize records mChannel, which
 * thirdPartListener.onError later uses to choose the provider cleanup.
 */
package com.belrevex.overseas.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.activity.NewAccountManagerActivity;
import com.belrevex.overseas.sdk.api.MessageCallback;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;
import com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.FacebookLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.google.GoogleLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.google.GoogleLogout;
import com.belrevex.overseas.sdk.module.thirdpartylogins.twitter.TwitterLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.yjm.YjmLogin;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.service.global.TencentVerificationCode;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.SharedpreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端没有token时按登录类型走默认登录，有token时进行快速登录验证
 */
public class AutoLoginFragment extends BaseFragment {

    /**
     * Handles the result of the trial login. The verification dialog below sends its retry back to
     * this same listener, so a repeated limit error opens the dialog again.
     */
    private ObserverOnNextAndErrorListener<User> observerOnNextAndErrorListener = new ObserverOnNextAndErrorListener<User>() {
        @Override
        public void onNext(User user) {
            LogUtil.print("onNext回调:" + user.toString());
            // A user without a uid is treated as a failed login: it is reported and the activity
            // closes without sending a broadcast.
            if (user.getUid() == null) {
                ThirdPartyLoginInter.reportInfo("belrevex", "User:" + user.toString(), false);
                mActivity.finish();
                return;
            }

            //用户名含"游客"时去掉前两个字符
            if (!TextUtils.isEmpty(user.getUsername()) && user.getUsername().contains("游客")) {
                // Drops the first two characters wherever "游客" appears in the name. For example,
                // "游客123" becomes "123".
                user.setUsername(user.getUsername().substring(2));
            }
            // Trial users are wrapped with type -2, and both the account and the password are set
            // to "guest".
            LoginInfo loginInfo = new LoginInfo(user, -2, "guest");
            loginInfo.setPassword("guest");
            sendLoginSuccessBroadcast(loginInfo);

            LogUtil.print("开始删除fragment并关闭登录页面");

            mActivity.finish();
        }

        @Override
        public void onError(BelrevexException belrevexException) {
            LogUtil.print("onErorr回调:" + belrevexException.getCode() + ",msg:" + belrevexException.getMessage());
            // A verification-limit error opens a verification dialog. Any other code reports the
            // failure and closes the activity.
            if (belrevexException.getCode() == BelrevexException.SECRET_VERIFY_LIMIT) {
                // The dialog is created on the UI thread because onError is not guaranteed to be
                // called there.
                getHoldingActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customDialog = new TencentVerificationCode(getHoldingActivity(), new MessageCallback() {
                            @Override
                            public void process(int status, boolean fail, String params) {
                                try {
                                    HashMap<String, Object> fields = new HashMap<>();
                                    LogUtil.e("收到验证返回结果params:" + params);
                                    JSONObject object = new JSONObject(params);
                                    // A ret of 0 means verification passed. The randStr and ticket
                                    // fields are added only when randstr is non-empty, and
                                    // otherwise the retry goes out with empty fields. The dialog
                                    // is dismissed before the trial login is sent again.
                                    if (object.getInt("ret") == 0) {
                                        String ticket = null;
                                        String randstr = null;
                                        try {
                                            randstr = object.getString("randstr");
                                            ticket = object.getString("ticket");
                                        } catch (JSONException e) {
                                            LogUtil.e("参数异常:" + e.getMessage());
                                            e.printStackTrace();
                                        }
                                        if (randstr != null && !randstr.isEmpty()) {
                                            fields.put("randStr", randstr);
                                            fields.put("ticket", ticket);
                                        }
                                        customDialog.dismiss();
                                        BelrevexHttpMethods.getInstance().trialLogin(mActivity, fields, observerOnNextAndErrorListener);

                                    } else {
                                        customDialog.dismiss();
                                        // A failed verification reports the original limit error's
                                        // message, not anything taken from params.
                                        ThirdPartyLoginInter.reportInfo("belrevex", "Message:" + belrevexException.getMessage(), true);
                                        getHoldingActivity().finish();
                                    }
                                } catch (JSONException e) {
                                    LogUtil.e("登录解析异常e:" + e.getMessage());
                                    ThirdPartyLoginInter.reportInfo("belrevex", "Message:" + e.getMessage(), true);
                                    getHoldingActivity().finish();
                                }
                            }
                        });

                        // The dialog cannot be dismissed by touching outside it, so only the
                        // verification callback closes it.
                        customDialog.setCanceledOnTouchOutside(false);
                        customDialog.show();
                    }
                });
            } else {
                sendLoginFailBroadcast(belrevexException.getMessage());
                if (mActivity != null)
                    mActivity.finish();
            }
        }
    };

    /**
     * 三方登录得到最终账号的回调
     */
    private ObserverOnNextAndErrorListener<User> thirdPartListener = new ObserverOnNextAndErrorListener<User>() {
        @Override
        public void onNext(User userBean) {

            if (userBean != null) {
                LogUtil.e("third part login Success :" + userBean.getUid());
            }

            // Saves the returned token so the next launch finds it and takes the quick-login path.
            SharedpreferencesUtil.getInstance(mActivity, "thirdpartUserInfo").save("accessToken",userBean.getAccessToken());

            Map<String, Object> extendInfo = userBean.getExtendInfo();
            // originChannel maps to the same login type codes used in clientQuickLogin: google 1,
            // facebook 2, twitter 5, belrevexAccount 6.
            String originChannel = (String) extendInfo.get("originChannel");

            String email = userBean.getEmail();
            LoginInfo loginInfo = null;
            if (originChannel.equals("google")) {
                loginInfo = new LoginInfo(userBean, 1, email);
            } else if (originChannel.equals("facebook")) {
                loginInfo = new LoginInfo(userBean, 2, email);
            } else if (originChannel.equals("twitter")) {
                loginInfo = new LoginInfo(userBean, 5, email);
            } else if (originChannel.equals("belrevexAccount")) {
                // belrevexAccount shows codeId instead of email and carries the recovery id and code
                // as account and password.
                loginInfo = new LoginInfo(userBean, 6, (String) extendInfo.get("codeId"));
                loginInfo.setAccount(userBean.getRecovery_id());
                loginInfo.setPassword(userBean.getRecovery_code());
            }

            // If originChannel is none of the four handled values, loginInfo stays null and a
            // toast shows. A BIND broadcast is still sent, carrying a null user.
            if (loginInfo == null) {
                Toast.makeText(mActivity, "loginInfo为null", Toast.LENGTH_SHORT).show();
            }

            //谷歌，推特，facebook，移机码 成功回调
            Intent intent = new Intent();
            // belrevexAccount results go out as a LOGIN broadcast. Other channels go out as a BIND
            // broadcast that also names the channel and the email to display.
            if (originChannel.equals("belrevexAccount")) {
                intent.setAction("com.belrevex.overseas.sdk.receiver.local.LOGIN");
                intent.putExtra("loginResult", true);
                intent.putExtra("user", loginInfo);
            } else {
                intent.setAction("com.belrevex.overseas.sdk.receiver.local.BIND");
                intent.putExtra("loginResult", true);
                intent.putExtra("user", loginInfo);
                intent.putExtra("BIND_CHANNEL", originChannel);
                intent.putExtra("BIND_SHOW", email);
            }

            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

            if (mActivity != null)
                mActivity.finish();
        }

        @Override
        public void onError(BelrevexException belrevexException) {
            // Clearing the cached token means the next onActivityCreated finds it empty and uses
            // clientDefualtLogin instead of the quick path.
            if (mChannel != "belrevexAccount") {
                if (mSp != null) {
                    mSp.save("accessToken", "");
                    LogUtil.e("清空token:" + mSp.getString("accessToken", ""));
                }
            }

            int code = belrevexException.getCode();
            String msg = belrevexException.getMessage();

            LogUtil.e("登录失败: code:" + code + ",desc:" + belrevexException.getMessage());

            //渠道绑定登录失败时按渠道处理
            if (code == BelrevexException.CHANNEL_BIND_LOGIN_FIAILED) {
                // When the bind-login fails, the client side of the provider named by mChannel is
                // signed out. For the type 6 channel, the account manager activity opens with
                // argument 1 instead.
                switch (mChannel) {
                    case "google":
                        if (mActivity != null)
                            GoogleLogout.getInstance().logOut(mActivity);
                        break;
                    case "twitter":
                        TwitterLogin.logout();
                        break;
                    case "facebook":
                        FacebookLogin.disconnectFromFacebook();
                        break;
                    case "belrevexAccount":
                        NewAccountManagerActivity.start(mActivity, 1, null);
                        break;
                }
            }

            ThirdPartyLoginInter.reportInfo(mChannel, "Message:" + msg, true);

            if (mActivity != null)
                mActivity.finish();
        }
    };

    /**
     * Kept as a field so the verification callback can dismiss the same dialog it belongs to.
     */
    TencentVerificationCode customDialog;
    /**
     * Created lazily in onActivityCreated or quickAuthorize. It is the shared store for the cached
     * token, channelUid, email and nickName.
     */
    private SharedpreferencesUtil mSp;

    private int mType;
    /**
     * Set only by quickAuthorize. thirdPartListener.onError reads it to choose the provider
     * cleanup and the report tag.
     */
    private String mChannel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loading view shown here is dismissed again in onActivityCreated, once the login path
        // has been chosen.
        showLoading();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dismissLoading();
        mType = AccountManager.getLoginType();
        LogUtil.print("autoLogin type=" + mType);

        // Makes the activity's content area transparent, so this fragment adds no visible
        // background while login runs.
        getHoldingActivity().findViewById(R.id.id_content).setBackgroundColor(Color.TRANSPARENT);

        if (mSp == null) {
            mSp = SharedpreferencesUtil.getInstance(mActivity, "thirdpartUserInfo");
        }

        String accessToken = mSp.getString("accessToken", "");
        if (!TextUtils.isEmpty(accessToken)) {
            LogUtil.e("quick token exists");
            clientQuickLogin(mType);
        } else {
            LogUtil.e("default token:" + accessToken);
            clientDefualtLogin(mType);
        }
    }

    private void clientQuickLogin(int type) {
        // Each provider type starts an asynchronous cached-token request and removes this fragment
        // right away; the result reaches thirdPartListener, which works through mActivity and not
        // through this view. Unknown types fall back to a trial login with empty fields and keep
        // the fragment.
        switch (type) {
            case 5:
                quickAuthorize(mActivity, "twitter");
                mActivity.removeFragment();
                break;
            case 2:
                quickAuthorize(mActivity, "facebook");
                mActivity.removeFragment();
                break;
            case 1:
                quickAuthorize(mActivity, "google");
                mActivity.removeFragment();
                break;
            case 6:
                quickAuthorize(mActivity, "belrevexAccount");
                mActivity.removeFragment();
                break;
            default:
                BelrevexHttpMethods.getInstance().trialLogin(mActivity, new HashMap<String, Object>(), observerOnNextAndErrorListener);
                break;
        }
    }

    private void clientDefualtLogin(int type) {
        // Uses the same type codes as clientQuickLogin, but starts each provider's own interactive
        // login, because no cached token exists. Type 6 gets empty strings and false.
        switch (type) {
            case 5:
                TwitterLogin.login(getHoldingActivity());
                mActivity.removeFragment();
                break;
            case 2:
                new FacebookLogin().doLogin(getHoldingActivity());
                mActivity.removeFragment();
                break;
            case 1:
                new GoogleLogin().doLogin(getHoldingActivity());
                mActivity.removeFragment();
                break;
            case 6:
                new YjmLogin().doLogin(getHoldingActivity(),"","",false);
                mActivity.removeFragment();
                break;
            default:
                BelrevexHttpMethods.getInstance().trialLogin(mActivity, new HashMap<String, Object>(), observerOnNextAndErrorListener);
                break;
        }
    }

    /**
     * 使用缓存的token对已登录过的三方渠道进行快速授权登录
     *
     * @param channelName
     */
    private void quickAuthorize(Activity activity, String channelName) {
        // Saving the channel here is what thirdPartListener.onError later uses when it chooses the
        // cleanup action.
        mChannel = channelName;
        if (channelName.equals("belrevexAccount")) {
            if (mSp == null) {
                mSp = SharedpreferencesUtil.getInstance(activity, "thirdpartUserInfo");
            }
            String nickName = mSp.getString("nickName", "");
            String accessToken = mSp.getString("accessToken", "");
            // The uid defaults to -1 when no stored account exists at index 0. Otherwise the first
            // stored account's uid goes with the token request.
            Long uid = Long.valueOf(-1);
            AccountManager.AccountInfo currUser = AccountManager.getAccountByIndex(0);
            if (currUser != null) {
                uid = currUser.getUid();
            }
            BelrevexHttpMethods.getInstance().accessTokenLogin(activity, uid, channelName, accessToken, nickName, thirdPartListener);
        } else {
            if (mSp == null) {
                mSp = SharedpreferencesUtil.getInstance(activity, "thirdpartUserInfo");
            }
            // Every provider channel sends its cached identity fields, with isAuthorize set to
            // "true". Missing preferences are sent as empty strings.
            Map<String, Object> params = new HashMap<>();
            String channelUid = mSp.getString("channelUid", "");
            String email = mSp.getString("email", "");
            String nickName = mSp.getString("nickName", "");
            String accessToken = mSp.getString("accessToken", "");
            params.put("channel", channelName);
            params.put("channelUid", channelUid);
            params.put("email", email);
            params.put("nickName", nickName);
            params.put("accessToken", accessToken);
            params.put("isAuthorize", "true");
            BelrevexHttpMethods.getInstance().bindChannelOrLogin(activity,params, thirdPartListener);
        }
    }
}
