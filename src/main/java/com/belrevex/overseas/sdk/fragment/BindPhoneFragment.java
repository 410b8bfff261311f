/*
 * Builds a bind form whose first field is set up by RegistPhoneFragment.emailOrPhoneSwitchLogic
 * and whose verify-code button is wired through VerifyCodeFragment. Pressing that button checks
 * the number with RegistPhoneFragment.checkPhone, asks the server for a code with
 * getBingVerifyCode, and reports the outcome back through the SendResultListener. Submitting takes
 * the code from VerifyCodeFragment, runs RegistPhoneFragment.preCheck over number, password and
 * code, and sends bindPhone. Success records an email on the shared user, then finishes the
 * activity or pops this screen according to the getFragment argument.
 */
package com.belrevex.overseas.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.service.AbsObserverOnNextAndErrorListener2;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.BelrevexToast;
import com.belrevex.overseas.sdk.util.Util;

import java.util.Map;

/**
 * Binds a phone number (an email when HLSdk.isPhone is false) to the logged-in account, checked
 * with a verification code, and sets the password that goes with it.
 */
public class BindPhoneFragment extends BaseFragment implements View.OnClickListener {

    private static final String KEY_FINISH = "finishWhenBound";

    TextView phoneView;
    TextView tvPwd;

    /**
     * finishWhenBound true closes the activity after binding; false goes back to the screen before.
     */
    public static BaseFragment getFragment(boolean finishWhenBound) {
        BindPhoneFragment fragment = new BindPhoneFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_FINISH, finishWhenBound);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_bind_phone, container, false);
        phoneView = (TextView) view.findViewById(R.id.hl_et_phone);
        RegistPhoneFragment.emailOrPhoneSwitchLogic(mActivity, view, phoneView);
        tvPwd = (TextView) view.findViewById(R.id.hl_et_pwd);
        Button btnBind = (Button) view.findViewById(R.id.hl_Submit);
        btnBind.setOnClickListener(this);
        TitleFragment.setValues(mActivity, view);
        PasswordFragment.setHint(mActivity, view, -1);
        Util.processKeyDone(tvPwd, btnBind);
        // Each path out of this callback reports to sendResultListener once: a rejected number, a
        // missing or non-zero code, and a request error all call onFial, and only code 0 calls
        // onSuccess.
        VerifyCodeFragment.setVerifyCodeBtnClickListener(mActivity, phoneView, view, new VerifyCodeFragment.VerifyCodeBtnClickListener() {
            @Override
            public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {
                String phone = phoneView.getText().toString();
                if (!RegistPhoneFragment.checkPhone(mActivity, phone)) {
                    sendResultListener.onFial();
                    return;
                }
                BelrevexHttpMethods.getInstance().getBingVerifyCode(mActivity, phone, new AbsObserverOnNextAndErrorListener2<Map<String, Object>>() {
                    @Override
                    public void onNext(Map<String, Object> params) {
                        // A null map or a missing key gives null, which fails the instanceof test
                        // below and counts as failure. Example: a code of 0 succeeds; a code of
                        // 1001, or the String "0", fails, since a String is not a Number.
                        Object code = params == null ? null : params.get("code");
                        if (code instanceof Number && ((Number) code).intValue() == 0) {
                            sendResultListener.onSuccess();
                            BelrevexToast.show(mActivity, R.string.hl_toast_regist_get_verify_code_success);
                        } else {
                            sendResultListener.onFial();
                        }
                    }

                    @Override
                    public void onError(BelrevexException e) {
                        sendResultListener.onFial();
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hl_Submit) {
            doBind();
        }
    }

    public void doBind() {
        final String phone = phoneView.getText().toString();
        // The code comes from a static VerifyCodeFragment call, not from a view held by this
        // fragment.
        String code = VerifyCodeFragment.getVerifyCode();
        String password = tvPwd.getText().toString();
        // A false answer from preCheck stops the submit before any request or loading dialog.
        if (!RegistPhoneFragment.preCheck(mActivity, phone, password, code)) {
            return;
        }
        // Both callbacks dismiss the dialog, so it closes whether binding succeeds or fails.
        showLoading();
        BelrevexHttpMethods.getInstance().bindPhone(mActivity, phone, code, password, new ObserverOnNextAndErrorListener<String>() {
            @Override
            public void onNext(String result) {
                dismissLoading();
                // The account screen shows the bound email from the user; a phone has no setter.
                if (!HLSdk.isPhone(mActivity)) {
                    BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().setEmail(phone);
                }
                BelrevexToast.show(mActivity, R.string.hl_toast_bind_success);
                // Same choice as in the account-bind screen: true closes the whole activity, false
                // returns to the previous screen.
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
