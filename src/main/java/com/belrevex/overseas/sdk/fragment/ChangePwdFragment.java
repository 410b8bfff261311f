/*
 * Reads the old and new passwords, checks both with BelrevexCheckUtil.checkPasswordAndToast, and
 * sends changePwd while the loading dialog is shown. On success it puts the new password into the
 * shared LoginInfo, stores the account again through AccountManager, toasts, and pops this screen.
 * On error it hides the dialog and toasts the server message.
 */
package com.belrevex.overseas.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.BelrevexCheckUtil;
import com.belrevex.overseas.sdk.util.BelrevexToast;
import com.belrevex.overseas.sdk.util.Util;

/**
 * Changes the logged-in account's password, given the old one.
 */
public class ChangePwdFragment extends BaseFragment implements View.OnClickListener {

    TextView tvOldPwd;
    TextView tvPwd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_change_pwd, container, false);
        tvOldPwd = (TextView) view.findViewById(R.id.hl_sdk_old_pwd);
        tvPwd = (TextView) view.findViewById(R.id.hl_et_pwd);
        Button btnSubmit = (Button) view.findViewById(R.id.hl_Submit);
        btnSubmit.setOnClickListener(this);
        TitleFragment.setValues(mActivity, view);
        PasswordFragment.setHint(mActivity, view, -1);
        Util.processKeyDone(tvPwd, btnSubmit);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hl_Submit) {
            doChange();
        }
    }

    /**
     * The saved account gets the new password, so the next auto login uses it.
     */
    public void doChange() {
        String oldPwd = tvOldPwd.getText().toString();
        final String newPwd = tvPwd.getText().toString();
        // The old password goes through the same check as the new one, so an old password that
        // fails the current rules is stopped here before reaching the server.
        if (!BelrevexCheckUtil.checkPasswordAndToast(mActivity, oldPwd)
                || !BelrevexCheckUtil.checkPasswordAndToast(mActivity, newPwd)) {
            return;
        }
        showLoading();
        BelrevexHttpMethods.getInstance().changePwd(mActivity, oldPwd, newPwd, new ObserverOnNextAndErrorListener<String>() {
            @Override
            public void onNext(String result) {
                dismissLoading();
                // Precondition: a user is logged in; the LoginInfo and its User are dereferenced
                // without a null check.
                LoginInfo loginInfo = BelrevexChannelInfo.getInstance().getUserLoginInfo();
                // Updated in memory as well as in storage, so code reading the current LoginInfo
                // later in this run sees the new password.
                loginInfo.setPassword(newPwd);
                // Uid, current account and login type are taken unchanged from the session; only
                // the password is new.
                AccountManager.storeAccount(loginInfo.getUser().getUid(), loginInfo.getCurAccount(), newPwd, loginInfo.getLoginType());
                BelrevexToast.show(mActivity, R.string.hl_toast_change_pwd_success);
                removeFragment();
            }

            @Override
            public void onError(BelrevexException e) {
                dismissLoading();
                BelrevexToast.show(mActivity, e.getMessage());
            }
        });
    }
}
