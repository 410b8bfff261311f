/*
 * Collects a username and password, checks each with BelrevexCheckUtil, and sends bindAccount
 * while the loading dialog is shown. On success it writes the new username into the shared
 * BelrevexChannelInfo user, so later screens in this run see it, and then either finishes the
 * activity or pops this screen, depending on the argument set by getFragment. On a server error it
 * hides the dialog and toasts the message, leaving the form as typed so the user can retry.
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
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.BelrevexCheckUtil;
import com.belrevex.overseas.sdk.util.BelrevexToast;
import com.belrevex.overseas.sdk.util.Util;

/**
 * Gives the logged-in account a username and password, so it can log in by name.
 */
public class BindAccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key shared by getFragment and onNext; it lives in the fragment's arguments rather
     * than a field because arguments survive the fragment being re-created.
     */
    private static final String KEY_FINISH = "finishWhenBound";

    TextView accountView;
    TextView tvPwd;

    /**
     * finishWhenBound true closes the activity after binding; false goes back to the screen before.
     */
    public static BaseFragment getFragment(boolean finishWhenBound) {
        BindAccountFragment fragment = new BindAccountFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_FINISH, finishWhenBound);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two text views are kept in fields for doBind to read, so doBind can only run once
        // this view exists.
        View view = inflater.inflate(R.layout.hl_fragment_bind_account, container, false);
        accountView = (TextView) view.findViewById(R.id.hl_login_edit_account);
        tvPwd = (TextView) view.findViewById(R.id.hl_et_pwd);
        Button btnBind = (Button) view.findViewById(R.id.hl_Submit);
        btnBind.setOnClickListener(this);
        TitleFragment.setValues(mActivity, view);
        PasswordFragment.setHint(mActivity, view, -1);
        Util.processKeyDone(tvPwd, btnBind);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hl_Submit) {
            doBind();
        }
    }

    public void doBind() {
        final String account = accountView.getText().toString();
        String password = tvPwd.getText().toString();
        if (!BelrevexCheckUtil.checkAccountAndToast(mActivity, account)
                || !BelrevexCheckUtil.checkPasswordAndToast(mActivity, password)) {
            return;
        }
        // The dialog is dismissed in both onNext and onError, so each outcome of the request
        // closes it.
        showLoading();
        BelrevexHttpMethods.getInstance().bindAccount(mActivity, account, password, new ObserverOnNextAndErrorListener<String>() {
            @Override
            public void onNext(String result) {
                dismissLoading();
                // Precondition: a user is logged in, since the current LoginInfo and its User are
                // dereferenced without a check.
                BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().setUsername(account);
                BelrevexToast.show(mActivity, R.string.hl_toast_bind_success);
                // Read when the answer arrives, from the Bundle built by getFragment.
                if (getArguments().getBoolean(KEY_FINISH)) {
                    mActivity.finish();
                } else {
                    removeFragment();
                }
            }

            @Override
            public void onError(BelrevexException e) {
                dismissLoading();
                BelrevexToast.show(mActivity, e.getMessage());
            }
        });
    }
}
