/*
 * Signs a user in with Twitter, then sends the Twitter identity to the SDK server, which either
 * logs the user in or binds the channel to the current account. init reads the app key and secret
 * from BuildPackageInfo's extend JSON and sets up the Twitter SDK at most once; login relies on
 * that setup. login stores its TwitterAuthClient in the shared static authClient, and authorize
 * only finishes when the host activity passes its result to onActivityResult. On success, the
 * session's id, name, token and secret go to bindChannelOrLogin. The server's user is then saved
 * to shared preferences and sent out as a local LOGIN or BIND broadcast.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins.twitter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.belrevex.overseas.sdk.activity.NewAccountManagerActivity;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.SharedpreferencesUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterLogin {
    /**
     * Guards Twitter.initialize so that repeated init calls with valid keys set up the SDK only
     * once. It is set just before that call.
     */
    public static boolean isInitialized = false;
    /**
     * This stays null until login first runs; an onActivityResult call before then throws, and the
     * exception is caught and printed there.
     */
    public static TwitterAuthClient authClient;

    public static void init(Activity activity) {
        BuildPackageInfo buildInfo = BuildPackageInfo.getInstance();

        // With no build info or no extend info, init does nothing and Twitter is never set up.
        if (buildInfo != null && buildInfo.getExtendInfo() != null) {
            try {
                JSONObject extendJson = new JSONObject(buildInfo.getExtendInfo());
                // getString throws JSONException if a key is absent, which lands in the catch
                // below; a key that is present but empty reaches the log branch instead.
                String twitterAppKey = extendJson.getString("twitterAppKey");
                String twitterAppSecret = extendJson.getString("twitterAppSecret");
                // An empty key or secret only logs, and isInitialized stays false, so a later init
                // call with good values can still set up the SDK.
                if (TextUtils.isEmpty(twitterAppKey) || TextUtils.isEmpty(twitterAppSecret)) {
                    LogUtil.print("twitter key or secret is null");
                } else {
                    if (!isInitialized) {
                        isInitialized = true;
                        Twitter.initialize(new TwitterConfig.Builder(activity)
                                .logger(new DefaultLogger(Log.DEBUG))
                                .twitterAuthConfig(new TwitterAuthConfig(twitterAppKey, twitterAppSecret))//pass the created app Consumer KEY and Secret also called API Key and Secret
                                .debug(false)
                                .build());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the activity result to the shared auth client so that authorize's callback fires. Any
     * exception, including a null authClient, is only printed.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            authClient.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登陆
     */
    public static void login(final Activity activity) {
        // Each login call builds a fresh client and overwrites the shared field, so
        // onActivityResult always goes to the latest attempt.
        authClient = new TwitterAuthClient();
        authClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> twitterSessionResult) {
                LogUtil.print("twitter登陆成功：" + twitterSessionResult.data.toString());


                // Identity and token are read from TwitterCore's active session rather than from
                // twitterSessionResult.data.
                TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
                final String userName = session.getUserName();
                final String userId = String.valueOf(session.getUserId());
                TwitterAuthToken authToken = session.getAuthToken();
                String token = authToken.token;
                String secret = authToken.secret;

                // The request maps the Twitter token to sessionId and the secret to tokenSecret,
                // and sends the user id as channelUid under the channel "twitter".
                HashMap<String, Object> argsMap = new HashMap<String, Object>();
                argsMap.put("channelUid", userId);
                argsMap.put("channel", "twitter");
                argsMap.put("sessionId", token);
                argsMap.put("tokenSecret", secret);
                argsMap.put("nickName", userName);
                ObserverOnNextAndErrorListener listener = new ObserverOnNextAndErrorListener<User>() {
                    @Override
                    public void onNext(User user) {
                        // A reply without a uid is reported with the flag false, and nothing is
                        // saved or broadcast.
                        if (user.getUid() == null) {
                            ThirdPartyLoginInter.reportInfo("twitter", "User:" + user.toString(), false);
                        } else {
                            Map<String, Object> extendInfo = user.getExtendInfo();
                            // The stored channel is the server's originChannel from extendInfo,
                            // not the literal "twitter" sent in the request.
                            String originChannel = (String) extendInfo.get("originChannel");
                            SharedpreferencesUtil loginSharedPref = SharedpreferencesUtil.getInstance(activity,
                                    "thirdpartUserInfo");
                            Map<String, String> listData = new HashMap<String, String>();
                            listData.put("channelUid", userId);
                            listData.put("channel", originChannel);
                            // The email is stored as an empty string, because no email is taken
                            // from the Twitter session here.
                            listData.put("email", "");
                            listData.put("nickName", userName);
                            listData.put("accessToken", user.getAccessToken());
                            loginSharedPref.saveListData(listData);

                            // The login type passed here is 5; YjmLogin builds its LoginInfo with
                            // 6.
                            LoginInfo loginInfo = new LoginInfo(user, 5, "");
                            Intent intent;
                            // BIND is chosen only when the login view is hidden and a current
                            // login with a non-empty access token exists. For example, a hidden
                            // login view with a logged-in user holding token "abc" gives BIND. Any
                            // other case gives LOGIN.
                            if (!BelrevexChannelInfo.getInstance().isShowLoginView() && BelrevexChannelInfo.getInstance().getUserLoginInfo() != null && !TextUtils.isEmpty(BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getAccessToken())) {
                                intent = new Intent("com.belrevex.overseas.sdk.receiver.local.BIND");
                            } else {
                                intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN");
                            }


                            // The same extras go out with either action; BIND_SHOW carries the
                            // Twitter user name.
                            intent.putExtra("loginResult", true);
                            intent.putExtra("user", loginInfo);
                            intent.putExtra("BIND_CHANNEL", "twitter");
                            intent.putExtra("BIND_SHOW", userName);
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            // The account manager activity is closed through its static reference,
                            // but only if one is set.
                            if(NewAccountManagerActivity.ac!=null){
                                NewAccountManagerActivity.ac.finish();
                            }
                        }
                    }

                    @Override
                    public void onError(BelrevexException exception) {
                        // On a validate failure, login starts again only when a Facebook
                        // AccessToken exists, after logging out of Facebook. With no Facebook
                        // token, the error is dropped without a report.
                        if (exception.getCode() == BelrevexException.CHANNEL_LOGIN_VALIDATE_FAILED) {
                            AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
                            if (currentAccessToken != null) {
                                LoginManager.getInstance().logOut();
                                login(activity);
                            }
                        } else if (exception.getCode() == BelrevexException.CHANNEL_BIND_RESULT) {
                            AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
                            if (currentAccessToken != null) {
                                logout();
                            }

                            if(NewAccountManagerActivity.ac!=null){
                                NewAccountManagerActivity.ac.finish();
                            }
                            ThirdPartyLoginInter.bindLoginFailreportInfo("twitter", "Message:" + exception.getMessage(), true);
                        } else {
                            ThirdPartyLoginInter.reportInfo("twitter", "Message:" + exception.getMessage(), true);
                        }
                    }
                };

                // The server call starts from inside the Twitter success callback; the listener
                // above runs when the server answers.
                BelrevexHttpMethods.getInstance().bindChannelOrLogin(activity, argsMap, listener);
            }

            @Override
            public void failure(TwitterException e) {
                // A Twitter-side failure is reported with the flag true, and no server call is
                // made.
                ThirdPartyLoginInter.reportInfo("twitter", "Message:" + e.getMessage(), true);
                LogUtil.print("twitter登陆失败：" + e.toString());
            }
        });


    }

    /**
     * 登出
     */
    public static void logout() {
        // Only the Twitter active session is cleared; authClient and isInitialized keep their
        // values.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

}
