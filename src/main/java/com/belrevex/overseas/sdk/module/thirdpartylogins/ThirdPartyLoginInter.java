/*
 * Base type for third-party login providers, where a subclass starts its login from a BaseActivity
 * and maps a resource id to an image resource. The static helpers report a failure to the game
 * activity's process as a local LOGIN_ERR or BIND_ERR broadcast. They do so only when
 * HLSdk.instance and its game activity exist; otherwise the report is dropped.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.activity.BaseActivity;
import com.belrevex.overseas.sdk.util.T;

public abstract class ThirdPartyLoginInter {

	public abstract void doLogin(BaseActivity activity);

	public abstract int getImageResId(Context context, int resourceId);

	public static void reportInfo(String loginResult, String failMsg, boolean showToast) {
		if (HLSdk.instance != null && HLSdk.instance.getGameActivity() != null) {
			if (showToast) {
				T.show(HLSdk.instance.getGameActivity(), loginResult + "login error. " + failMsg, false);
			}
			Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN_ERR");
			intent.putExtra("loginResult", loginResult);
			intent.putExtra("failMsg", failMsg);
			LocalBroadcastManager.getInstance(HLSdk.instance.getGameActivity()).sendBroadcast(intent);
		}
	}

	/**
	 * Sends BIND_ERR with the same extras as reportInfo; showToast is ignored and T.show is never
	 * called here.
	 */
	public static void bindLoginFailreportInfo(String loginResult, String failMsg, boolean showToast) {
		if (HLSdk.instance != null && HLSdk.instance.getGameActivity() != null) {
			Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.BIND_ERR");
			intent.putExtra("loginResult", loginResult);
			intent.putExtra("failMsg", failMsg);
			LocalBroadcastManager.getInstance(HLSdk.instance.getGameActivity()).sendBroadcast(intent);
		}
	}
}
