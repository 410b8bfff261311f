package com.belrevex.overseas.sdk.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.activity.BaseActivity;
import com.belrevex.overseas.sdk.model.LoginInfo;

/**
 * A screen of a BaseActivity. Passes screen changes and the loading dialog to the activity, and
 * tells OverseaLoginImp how a login ended through the local LOGIN and LOGIN_ERR broadcasts.
 */
public class BaseFragment extends Fragment {

    /**
     * Kept after the screen is removed, so answers arriving later can still finish the activity.
     */
    protected BaseActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
    }

    public BaseActivity getHoldingActivity() {
        return mActivity;
    }

    public void addFragment(BaseFragment fragment) {
        mActivity.addFragment(fragment);
    }

    public void removeFragment() {
        mActivity.removeFragment();
    }

    public void showLoading() {
        mActivity.showLoading();
    }

    public void dismissLoading() {
        mActivity.dismissLoading();
    }

    public void sendLoginSuccessBroadcast(LoginInfo loginInfo) {
        Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN");
        intent.putExtra("loginResult", true);
        intent.putExtra("user", loginInfo);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    /**
     * loginResult names the login method, as ThirdPartyLoginInter.reportInfo does.
     */
    public void sendLoginFailBroadcast(String msg) {
        Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN_ERR");
        intent.putExtra("loginResult", "belrevex");
        intent.putExtra("failMsg", msg);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }
}
