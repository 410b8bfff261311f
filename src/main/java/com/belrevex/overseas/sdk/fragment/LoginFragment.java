/*
 * Shows a login form, optionally prefilled from the getLoginFragment argument, with buttons that
 * push the account or phone register screens or open the recovery-code switch. Submitting checks
 * only that both fields are non-empty and sends login. On success it builds a LoginInfo holding
 * the typed account and password, broadcasts it through sendLoginSuccessBroadcast, and finishes
 * the activity. On error the dialog closes, the server message is toasted, and the form stays as
 * typed.
 */
package com.belrevex.overseas.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.overseas.sdk.activity.NewAccountManagerActivity;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.BelrevexToast;
import com.belrevex.overseas.sdk.util.T;
import com.belrevex.overseas.sdk.util.Util;

/**
 * Account (or email, or phone) and password login, with the ways to the two register screens and,
 * for a user already known in this run, to the switch to a recovery-code account.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key written by getLoginFragment and read in onCreateView.
     */
    private static final String KEY_ACCOUNT = "account";

    TextView accountView;
    TextView tvPwd;

    /**
     * account prefills the form; null leaves it empty.
     */
    public static BaseFragment getLoginFragment(String account) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ACCOUNT, account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_login, container, false);
        accountView = (TextView) view.findViewById(R.id.hl_login_edit_account);
        // A null account from getLoginFragment leaves the field empty.
        accountView.setText(getArguments().getString(KEY_ACCOUNT));
        tvPwd = (TextView) view.findViewById(R.id.hl_et_pwd);
        Button btnLogin = (Button) view.findViewById(R.id.hl_Submit);
        btnLogin.setOnClickListener(this);
        view.findViewById(R.id.hl_login_regist_account).setOnClickListener(this);
        view.findViewById(R.id.hl_login_regist_phone).setOnClickListener(this);
        View repeatCode = view.findViewById(R.id.hl_login_repeat_code);
        repeatCode.setOnClickListener(this);
        // The recovery-code switch replaces the user logged in before, so it needs one.
        repeatCode.setVisibility(BelrevexChannelInfo.getInstance().getUserLoginInfo() == null ? View.GONE : View.VISIBLE);
        TitleFragment.setValues(mActivity, view);
        PasswordFragment.setHint(mActivity, view, -1);
        Util.processKeyDone(tvPwd, btnLogin);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hl_Submit) {
            doLogin();
        } else if (v.getId() == R.id.hl_login_regist_account) {
            addFragment(new RegistAccountFragment());
        } else if (v.getId() == R.id.hl_login_regist_phone) {
            addFragment(new RegistPhoneFragment());
        } else if (v.getId() == R.id.hl_login_repeat_code) {
            // Opens the account manager with the arguments 1 and null, then finishes this activity
            // so the login screen is not left behind it.
            NewAccountManagerActivity.start(mActivity, 1, null);
            mActivity.finish();
        }
    }

    /**
     * A failed login keeps the form as entered and shows the server's message.
     */
    public void doLogin() {
        final String account = accountView.getText().toString();
        final String password = tvPwd.getText().toString();
        // Only emptiness is checked, unlike the register and bind screens; for example an account
        // of two spaces has length 2 and is sent to the server as typed.
        if (account.length() == 0 || password.length() == 0) {
            T.show(mActivity, getString(R.string.hl_account_and_pwd_can_not_null), false);
            return;
        }
        showLoading();
        BelrevexHttpMethods.getInstance().login(mActivity, account, password, new ObserverOnNextAndErrorListener<User>() {
            @Override
            public void onNext(User user) {
                dismissLoading();
                // The typed password is kept in plain text in this LoginInfo and travels with the
                // success broadcast.
                LoginInfo loginInfo = new LoginInfo(user, 0, account);
                loginInfo.setAccount(account);
                loginInfo.setPassword(password);
                // 发送登录广播
                sendLoginSuccessBroadcast(loginInfo);
                // On success the whole activity closes, not just this screen, after the broadcast
                // has been sent.
                mActivity.finish();
            }

            @Override
            public void onError(BelrevexException e) {
                dismissLoading();
                BelrevexToast.show(mActivity, e.getMessage());
            }
        });
    }
}
