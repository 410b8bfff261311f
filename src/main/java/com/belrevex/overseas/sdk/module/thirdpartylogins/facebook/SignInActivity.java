/*
 * Runs a Facebook sign-in inside an otherwise empty FragmentActivity and passes the result to the
 * SDK's server. On creation it asks the Facebook SDK for an existing login without UI, and falls
 * back to an interactive login whose result comes back through the registered callback manager.
 * Both success paths fetch the profile name and email with a Graph request, then call
 * sendSignServer. The server listener saves the user record, broadcasts a local bind intent and
 * closes the activity. The fields fbName and email are written by the Graph callback and read
 * later by the server listener, so that request must finish first.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins.facebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoginStatusCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.activity.NewAccountManagerActivity;
import com.belrevex.overseas.sdk.api.MessageCallback;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.service.global.TencentVerificationCode;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.SharedpreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends FragmentActivity {
    /**
     * Created in onCreate and used by onActivityResult, which relies on it being non-null; it
     * routes the interactive login's activity result to the FacebookCallback registered below.
     */
    private CallbackManager mCallbackManager;
    /**
     * Set by whichever login path succeeded last; sendSignServer sends them directly to
     * channelLogin when the login view is shown, instead of the listData map.
     */
    private String mFacebookToken, mFacebookUserId;
    /**
     * Start empty and stay so unless a Graph response arrives; optString gives an empty string for
     * a missing key, so a profile without email leaves email empty.
     */
    private String fbName = "";
    private String email = "";
    /**
     * Kept in a field so the verification callback, which runs after creation, can dismiss the
     * same dialog it belongs to.
     */
    TencentVerificationCode customDialog;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Silent check for an already logged-in Facebook user: onCompleted continues with that
        // token, onFailure opens the interactive login, onError reports and closes.
        LoginManager.getInstance().retrieveLoginStatus(this, new LoginStatusCallback() {
            @Override
            public void onCompleted(AccessToken accessToken) {
                try {
                    // getFacebookInfo starts an asynchronous Graph request, and sends the map to
                    // the server with the name and email once it has answered.
                    HashMap<String, Object> listData = new HashMap<>();
                    mFacebookUserId = accessToken.getUserId();
                    listData.put("channelUid", mFacebookUserId);
                    mFacebookToken = accessToken.getToken();
                    listData.put("sessionId", mFacebookToken);
                    listData.put("channel", "facebook");
                    getFacebookInfo(accessToken, listData);
                } catch (Exception e) {
                    LogUtil.e("facebook login error:" + e.getMessage());
                    ThirdPartyLoginInter.reportInfo("facebook", "Message:" + e.getMessage(), true);
                    finish();
                }
            }

            @Override
            public void onFailure() {
                login();
            }

            @Override
            public void onError(Exception e) {
                ThirdPartyLoginInter.reportInfo("facebook", "Message:" + e.getMessage(), true);
                finish();
            }
        });

        // Must exist before any result of login() reaches onActivityResult, which forwards it
        // here; registered in the same onCreate call.
        this.mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(this.mCallbackManager, new FacebookCallback<LoginResult>() {
            // Field of the anonymous callback, so it counts authorization retries across every
            // login() started by this activity, not per attempt.
            int errCount = 0;

            @Override
            public void onSuccess(LoginResult loginResult) {
                try {
                    com.belrevex.overseas.sdk.util.T.show(HLSdk.instance.getGameActivity(), "Facebook login success.", true);
                    HashMap<String, Object> listData = new HashMap<>();
                    mFacebookUserId = loginResult.getAccessToken().getUserId();
                    listData.put("channelUid", mFacebookUserId);
                    mFacebookToken = loginResult.getAccessToken().getToken();
                    listData.put("sessionId", mFacebookToken);
                    listData.put("channel", "facebook");
                    getFacebookInfo(loginResult.getAccessToken(), listData);
                } catch (Exception e) {
                    LogUtil.e("facebook login error:" + e.getMessage());
                    ThirdPartyLoginInter.reportInfo("facebook", "Message:" + e.getMessage(), true);
                    finish();
                }
            }

            @Override
            public void onCancel() {
                LogUtil.print("facebook login cancel");
                ThirdPartyLoginInter.reportInfo("facebook", "cancel", true);
                finish();
            }

            @Override
            public void onError(FacebookException e) {
                LogUtil.print("facebook login onError:" + e.getMessage());
                // An authorization error with a current token is treated as a stale session. The
                // code logs out and starts a fresh login, at most 5 times. Other errors, one with
                // no current token, or the sixth failure, report and close.
                if (errCount < 5 && e instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                    errCount++;
                    login();
                } else {
                    ThirdPartyLoginInter.reportInfo("facebook", "Message:" + e.getMessage(), true);
                    finish();
                }
            }
        });
    }

    /**
     * Held in a field so the captcha retry can pass the same listener to a new request and get the
     * same success and error handling.
     */
    private ObserverOnNextAndErrorListener<User> listener;

    /**
     * Sends the Facebook credentials to the SDK server and handles its answer; listData must
     * already hold channelUid, sessionId, channel, nickName and email.
     */
    private void sendSignServer(Context context, final HashMap<String, Object> listData) {
        this.listener = new ObserverOnNextAndErrorListener<User>() {
            @Override
            public void onNext(User user) {
                // A reply without a uid counts as a failure, and the user object is reported with
                // the false flag instead of the true one used elsewhere.
                if (user.getUid() == null) {
                    ThirdPartyLoginInter.reportInfo("facebook", "User:" + user.toString(), false);
                    finish();
                    return;
                }
                //保存当前的用户信息
                user.setNikeName(fbName);
                // Label shown for the bound account: the email when non-empty, else the Facebook
                // name; email "" and name "A" give "A".
                String text = !TextUtils.isEmpty(email) ? email : fbName;

                // The origin channel comes from the server's extend info, not from listData, so it
                // can differ from "facebook".
                String channel = (String) user.getExtendInfo().get("originChannel");
                SharedpreferencesUtil sharedpreferencesUtil = SharedpreferencesUtil.getInstance(SignInActivity.this, "thirdpartUserInfo");
                Map<String, String> childMap = new HashMap<>();
                childMap.put("channel", channel);
                childMap.put("channelUid", (String) listData.get("channelUid"));
                childMap.put("email", email);
                childMap.put("nickName", fbName);
                childMap.put("accessToken", user.getAccessToken());
                // Persists the account summary, including the server's access token, in the
                // "thirdpartUserInfo" preferences store.
                sharedpreferencesUtil.saveListData(childMap);
                LoginInfo info = new LoginInfo(user, 2, text);
                // Local broadcast, so only receivers registered in this process with this action
                // get the login result.
                Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.BIND");
                intent.putExtra("loginResult", true);
                intent.putExtra("user", info);
                intent.putExtra("BIND_CHANNEL", "facebook");
                intent.putExtra("BIND_SHOW", text);
                LogUtil.print("facebook sendBroadcast:" + text);
                LocalBroadcastManager.getInstance(SignInActivity.this).sendBroadcast(intent);

                // Closes this activity first, then the account manager screen if its static
                // reference is set.
                finish();
                if (NewAccountManagerActivity.ac != null)
                    NewAccountManagerActivity.ac.finish();
            }

            @Override
            public void onError(BelrevexException e) {
                // The server rejected the Facebook credentials. The code drops the local session
                // and asks the user to log in again. Unlike the SDK error path, this retry has no
                // count limit. With no local session left, it reports and closes below.
                if (e.getCode() == BelrevexException.CHANNEL_LOGIN_VALIDATE_FAILED && AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                    login();
                } else if (e.getCode() == BelrevexException.CHANNEL_BIND_RESULT) {
                    if (NewAccountManagerActivity.ac != null)
                        NewAccountManagerActivity.ac.finish();
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                    ThirdPartyLoginInter.bindLoginFailreportInfo("facebook", "Message:" + e.getMessage(), true);
                    finish();
                } else if (e.getCode() == BelrevexException.SECRET_VERIFY_LIMIT) {
                    // The dialog is built on the main thread because this error callback is not
                    // guaranteed to run there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            customDialog = new TencentVerificationCode(SignInActivity.this, new MessageCallback() {
                                @Override
                                public void process(int status, boolean fail, String params) {
                                    try {
                                        LogUtil.e("收到验证返回结果params:" + params);
                                        JSONObject ob = new JSONObject(params);
                                        // A ret of 0 means the check passed; randstr and ticket
                                        // are then read, and a missing one is only logged.
                                        if (ob.getInt("ret") == 0) {
                                            String randStr = null, ticket = null;
                                            try {
                                                randStr = ob.getString("randstr");
                                                ticket = ob.getString("ticket");
                                            } catch (JSONException je) {
                                                LogUtil.e("参数异常:" + je.getMessage());
                                                je.printStackTrace();
                                            }
                                            // 有randStr时附加验证参数后重新请求
                                            if (randStr != null && !randStr.isEmpty()) {
                                                listData.put("randStr", randStr);
                                                listData.put("ticket", ticket);
                                            }
                                            customDialog.dismiss();
                                            // The retry always goes to bindChannelOrLogin, even
                                            // when the first request went through channelLogin.
                                            BelrevexHttpMethods.getInstance().bindChannelOrLogin(context, listData, listener);

                                        } else {
                                            customDialog.dismiss();
                                            // Reports the server error that caused the check, not
                                            // anything from params.
                                            ThirdPartyLoginInter.reportInfo("facebook", "Message:" + e.getMessage(), true);
                                            finish();
                                        }
                                    } catch (JSONException je) {
                                        LogUtil.e("登录解析异常e:" + je.getMessage());
                                        ThirdPartyLoginInter.reportInfo("facebook", "Message:" + je.getMessage(), true);
                                        finish();
                                    }
                                }
                            });
                            // Outside taps cannot close the dialog, so the flow leaves it only
                            // through the callback.
                            customDialog.setCanceledOnTouchOutside(false);
                            customDialog.show();
                        }
                    });

                } else {
                    ThirdPartyLoginInter.reportInfo("facebook", "Message:" + e.getMessage(), true);
                    finish();
                }
            }
        };
        // With the login view shown, only the user id and token are sent; otherwise the full map
        // including name and email goes to bindChannelOrLogin.
        if (BelrevexChannelInfo.getInstance().isShowLoginView()) {
            BelrevexHttpMethods.getInstance().channelLogin(context, "facebook", mFacebookUserId, mFacebookToken, listener);
        } else {
            BelrevexHttpMethods.getInstance().bindChannelOrLogin(context, listData, listener);
        }
    }

    /**
     * Starts the interactive login; its result reaches the FacebookCallback through
     * onActivityResult and mCallbackManager.
     */
    private void login() {
        List<String> permissions = new ArrayList<>();
        permissions.add("public_profile");
        // Email permission is requested only when the channel info exists and asks for it;
        // otherwise only public_profile is requested.
        if (BelrevexChannelInfo.getInstance() != null && BelrevexChannelInfo.getInstance().isFacebookNeedEmail()) {
            permissions.add("email");
        }
        LoginManager.getInstance().logInWithReadPermissions(this, permissions);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the interactive login would never reach onSuccess, onCancel or
        // onError.
        this.mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void getFacebookInfo(AccessToken accessToken, final HashMap<String, Object> listData) {
        Bundle bundle = new Bundle();
        // Asks the Graph "me" endpoint for just the name and email fields.
        bundle.putString("fields", "name,email");
        GraphRequest newMeRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse graphResponse) {
                if (object != null) {
                    LogUtil.print("getFacebook UserInfo:" + object.toString());
                    fbName = object.optString("name");
                    LogUtil.print("去fb 获取的用户名：" + fbName);
                    email = object.optString("email");
                    LogUtil.print("去fb 获取的email：" + email);
                }
                // Runs even when object is null, so a failed Graph call still signs in, with
                // whatever fbName and email hold, initially empty strings.
                listData.put("nickName", fbName);
                listData.put("email", email != null ? email : "");
                sendSignServer(SignInActivity.this, listData);
            }
        });
        newMeRequest.setParameters(bundle);
        // Returns immediately. fbName and email change only later, when onCompleted runs, and only
        // if the response object is non-null; the sign-in request is sent from there.
        newMeRequest.executeAsync();
    }

}
