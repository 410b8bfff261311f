/*
 * Runs the login in stages, each handing off to the next. onCreate builds a hidden WebView that
 * loads the authorization page. TYWebViewClient catches the redirect and passes the code to
 * getFbAccesstoken on a new thread. That thread then calls getFbUser, which requests the profile
 * through asyncRequest on another thread and finally calls the server login or bind. The progress
 * dialog is held statically by FacebookLoginByWebUtil and is shown and dismissed at many of these
 * steps. mActivity hosts it and receives the success broadcast.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.T;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen dialog that runs the Facebook OAuth code flow in a WebView. It loads the auth dialog
 * and catches the redirect to the configured redirect URL. It then trades the code for a token,
 * fetches the user and logs in or binds through BelrevexHttpMethods.
 */
public class FacebookLoginByWeb extends Dialog {
	private static final String TAG = "FacebookLoginByWeb";

	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	public static String GET_FB_ACCESSTOKEN_API = "https://graph.facebook.com/v4.0/oauth/access_token?";
	public static String GET_FB_Auth_API = "https://www.facebook.com/v4.0/dialog/oauth?";
	public static String GET_FB_USER = "https://graph.facebook.com/me";
	private FrameLayout mContent;
	private WebView mWebView;
	/**
	 * Static, so it holds the name from the most recent successful profile fetch across all dialog
	 * instances.
	 */
	private static String nick_name;
	/**
	 * Hosts the progress dialog, sends the success broadcast and is finished after a successful
	 * login.
	 */
	private Activity mActivity;

	public FacebookLoginByWeb(Activity activity) {
		super(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		mActivity = activity;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is added to the window, so it comes
		// before addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContent = new FrameLayout(getContext());
		setUpWebView();
		LogUtil.print("LayoutParams.MATCH_PARENT = " + LinearLayout.LayoutParams.MATCH_PARENT);
		addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		Context context = getContext();
		LinearLayout webViewContainer = new LinearLayout(context);
		mWebView = new WebView(context);

		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setLayoutParams(FILL);
		// Stays hidden until a page finishes loading, when onPageFinished makes it visible.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		Bundle parameters = new Bundle();
		parameters.putString("client_id", BelrevexChannelInfo.getInstance().getFbAppId());
		parameters.putString("redirect_uri", BelrevexChannelInfo.getInstance().getFbRedirectUrl());
		parameters.putString("scope", "email,read_stream,status_update");
		mWebView.loadUrl(GET_FB_Auth_API + FacebookLoginByWebUtil.encodeUrl(parameters));
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}

	private class TYWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A load error closes the dialog and the progress dialog without any broadcast, so
			// login listeners hear nothing of it.
			FacebookLoginByWeb.this.dismiss();
			FacebookLoginByWebUtil.dismissProgressDialog();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// Called for every page start, but the helper creates a dialog only when none is held,
			// so repeated starts do not stack dialogs.
			FacebookLoginByWebUtil.showProgressDialog(mActivity);
			if (url.startsWith(BelrevexChannelInfo.getInstance().getFbRedirectUrl())) {
				// The redirect carries the authorization code as a query parameter
				view.cancelLongPress();
				view.stopLoading();
				Uri uri = Uri.parse(url);
				// Null when the redirect has no code parameter; getFbAccesstoken then sends no
				// request.
				String code = uri.getQueryParameter("code");
				getFbAccesstoken(code);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning false lets the WebView load every URL itself, so the redirect still passes
			// through onPageStarted.
			return false;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling means a page with a certificate error is never loaded.
			handler.cancel();
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);
			FacebookLoginByWebUtil.dismissProgressDialog();

			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// Cancels without a LOGIN_ERR broadcast; T.show is called only when HLSdk.instance exists,
		// and the dialog closes either way.
		if (HLSdk.instance != null)
			T.show(HLSdk.instance.getGameActivity(), "Facebook login cancelled.", false);
		dismiss();
		FacebookLoginByWebUtil.dismissProgressDialog();
	}

	/**
	 * Runs on a new thread because httpsPost blocks on the network. A null code does nothing. A
	 * reply without access_token, or one that does not parse, ends the login as failed.
	 */
	private void getFbAccesstoken(final String code) {
		new Thread() {

			@Override
			public void run() {
				String accessToken = null;
				FacebookLoginByWebUtil.showProgressDialog(mActivity);

				if (code != null) {
					Bundle requestParams = new Bundle();
					requestParams.putString("client_id", BelrevexChannelInfo.getInstance().getFbAppId());
					requestParams.putString("redirect_uri", BelrevexChannelInfo.getInstance().getFbRedirectUrl());
					requestParams.putString("client_secret",  BelrevexChannelInfo.getInstance().getFbAppSecret());
					// With code XYZ this is the token API URL, the encoded client_id, redirect_uri
					// and client_secret, then &code=XYZ appended as the redirect gave it.
					String getTokenUrl = GET_FB_ACCESSTOKEN_API
							+ FacebookLoginByWebUtil.encodeUrl(requestParams)
							+ "&code=" + code;
					// A non-null empty body makes httpsPost send a POST; it returns null when the
					// request throws.
					String getTokenResult = FacebookLoginByWebUtil.httpsPost(getTokenUrl, "");
					LogUtil.print("Https地址: " + GET_FB_ACCESSTOKEN_API);
					LogUtil.print("登录请求结果: " + FacebookLoginByWebUtil.httpsResponseCode);

					try {
						JSONObject jsonObject = new JSONObject(getTokenResult);
						// isNull is true both when access_token is absent and when it is JSON
						// null, so an error reply ends in loginFailed with the whole reply as
						// message.
						if(!jsonObject.isNull("access_token")){
							accessToken = jsonObject.getString("access_token");
						}else{
							loginFailed(getTokenResult);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loginFailed(e.getMessage());
						return;
					}
					LogUtil.print("access_token received: " + (accessToken != null));
					getFbUser(accessToken);
				}
			}
		}.start();
	}

	/**
	 * Ends the login as failed, as a refused sign-in request below does: LOGIN_ERR with the
	 * message, then the progress and this dialog close.
	 */
	private void loginFailed(String msg) {
		FacebookLoginByWebUtil.dismissProgressDialog();
		if (HLSdk.instance != null && HLSdk.instance.getGameActivity() != null) {
			Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN_ERR");
			intent.putExtra("loginResult", "facebook");
			intent.putExtra("failMsg", msg);
			LocalBroadcastManager.getInstance(HLSdk.instance.getGameActivity()).sendBroadcast(intent);
		}
		dismiss();
	}

	/**
	 * Fetches id and name from the Graph me endpoint with the token, then signs in or binds on the
	 * server depending on isShowLoginView.
	 */
	private void getFbUser(final String access_token) {
		Bundle requestParams = new Bundle();
		requestParams.putString("access_token", access_token);
		// GET puts access_token in the query string; openUrl reads error replies instead of
		// throwing when the reply cannot be read, so onComplete also receives error bodies.
		FacebookLoginByWebUtil.asyncRequest(GET_FB_USER, requestParams, "GET", new FacebookLoginByWebUtil.IRequestListener() {

			@Override
			public void onMalformedURLException(MalformedURLException e) {
				loginFailed(e.getMessage());
			}

			@Override
			public void onIOException(IOException e) {
				loginFailed(e.getMessage());
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				loginFailed(e.getMessage());
			}

			@Override
			public void onComplete(String responseString) {
				LogUtil.print(responseString);
				try {
					JSONObject fbuser = new JSONObject(responseString);
					// getString throws JSONException when id or name is missing, as in an error
					// body, and the catch below turns that into LOGIN_ERR.
					final String facebookId = fbuser.getString("id");
					nick_name = fbuser.getString("name");

					LogUtil.print("Faceboo id : " + facebookId);
					LogUtil.print("Faceboo nick_name : " + nick_name);
					T.show(HLSdk.instance.getGameActivity(), "Facebook login success.", true);

					// Used only by the bind path below; email is sent empty.
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("channel", "facebook");
					params.put("channelUid", facebookId);
					params.put("sessionId", access_token);
					params.put("nickName", nick_name);
					params.put("email", "");

					ObserverOnNextAndErrorListener<User> subscriberOnNextListener = new ObserverOnNextAndErrorListener<User>() {
						@Override
						public void onNext(User user) {
							// 2 means the account has neither username nor email, otherwise 0.
							// This is the login type that goes into LoginInfo.
							int loginType = 0;
							if(TextUtils.isEmpty(user.getUsername()) && TextUtils.isEmpty(user.getEmail())){
								loginType = 2;
							}
							LoginInfo loginInfo = new LoginInfo(user, loginType, "");
							// The action matches the server call made below: LOGIN after
							// channelLogin, BIND after bindChannelOrLogin.
							Intent intent = new Intent(BelrevexChannelInfo.getInstance().isShowLoginView()
									? "com.belrevex.overseas.sdk.receiver.local.LOGIN"
									: "com.belrevex.overseas.sdk.receiver.local.BIND");
							intent.putExtra("loginResult", true);
							intent.putExtra("user", loginInfo);
							intent.putExtra("BIND_CHANNEL", "facebook");
							LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

							FacebookLoginByWeb.this.dismiss();
							FacebookLoginByWebUtil.dismissProgressDialog();
							mActivity.finish();
						}

						@Override
						public void onError(BelrevexException e) {
							FacebookLoginByWebUtil.dismissProgressDialog();

							// The game activity is needed for T.show and the broadcast; the dialog
							// is dismissed even without it.
							if (HLSdk.instance != null && HLSdk.instance.getGameActivity() != null) {
								T.show(HLSdk.instance.getGameActivity(), "Facebook login error. Message:" + e.getMessage(), false);
								Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN_ERR");
								intent.putExtra("loginResult", "facebook");
								intent.putExtra("failMsg", e.getMessage());
								LocalBroadcastManager.getInstance(HLSdk.instance.getGameActivity()).sendBroadcast(intent);
							}
							FacebookLoginByWeb.this.dismiss();
						}
					};

					// channelLogin takes the id and token directly, while bindChannelOrLogin takes
					// the params map built above.
					if (BelrevexChannelInfo.getInstance().isShowLoginView()) {
						BelrevexHttpMethods.getInstance().channelLogin(mActivity, "facebook", facebookId, access_token, subscriberOnNextListener);

					} else {
						BelrevexHttpMethods.getInstance().bindChannelOrLogin(mActivity, params,subscriberOnNextListener);
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (HLSdk.instance != null && HLSdk.instance.getGameActivity() != null) {
						Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN_ERR");
						intent.putExtra("loginResult", "facebook");
						intent.putExtra("failMsg", e.getMessage());
						LocalBroadcastManager.getInstance(HLSdk.instance.getGameActivity()).sendBroadcast(intent);
					}
				}
			}
		});
	}

}
