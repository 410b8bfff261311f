/*
 * Registers a new account from an email address or phone number, a verification code and a
 * password. HLSdk.isPhone decides which kind of contact the field expects. onCreateView inflates
 * the form, attaches the shared title, password and verification-code helpers, and installs a
 * callback that requests a code for the typed contact and reports the outcome back to
 * VerifyCodeFragment. doRegist reads the contact, the code held by VerifyCodeFragment and the
 * password, validates them with preCheck and calls registerByCode. On success it broadcasts the
 * login, stores the credentials, may fill in the bind email and finishes the activity.
 */
package com.belrevex.overseas.sdk.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.AbsObserverOnNextAndErrorListener2;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.BelrevexCheckUtil;
import com.belrevex.overseas.sdk.util.BelrevexToast;
import com.belrevex.overseas.sdk.util.UISwitchUtil;
import com.belrevex.overseas.sdk.util.Util;

import java.util.Map;

public class RegistPhoneFragment extends BaseFragment implements View.OnClickListener {

    TextView phoneView;
    TextView tvPwd;
    Button btnRegist;
    Button btnBindAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_regist_phone, container, false);
        initView(view);
        TitleFragment.setValues(mActivity, view);
        PasswordFragment.setHint(mActivity, view, -1);
        btnBindAccount.setVisibility(View.GONE);
        btnRegist.setVisibility(View.VISIBLE);
        Util.processKeyDone(tvPwd, btnRegist);
        UISwitchUtil.privacyAgreement(mActivity, (TextView) view.findViewById(R.id.hl_pwd_btn010));
        VerifyCodeFragment.setVerifyCodeBtnClickListener(mActivity, phoneView, view, new VerifyCodeFragment.VerifyCodeBtnClickListener() {

            @Override
            public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {
                final String phone = phoneView.getText().toString();
                if(!checkPhone(mActivity, phone)) {
                    sendResultListener.onFial();
                    return ;
                }
                BelrevexHttpMethods.getInstance().getRegistVerifyCode(mActivity, phone, new AbsObserverOnNextAndErrorListener2<Map<String,Object>>() {
                    @Override
                    public void onNext(Map<String, Object> params) {
                        // The response code is cast to Double before the comparison. For example,
                        // a code of 0 arrives as 0.0, which equals 0, so the request counts as
                        // sent and a toast confirms it. A code of 1 reports failure.
                        if(params !=null && ((Double)params.get("code")) == 0) {
                            sendResultListener.onSuccess();
                            Toast.makeText(mActivity, R.string.hl_toast_regist_get_verify_code_success, Toast.LENGTH_SHORT).show();
                        }else {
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
        tvPwd.setTypeface(Typeface.DEFAULT);
        tvPwd.setTransformationMethod(new PasswordTransformationMethod());
        return view;
    }

    private void initView(View view) {
        phoneView = (TextView) view.findViewById(R.id.hl_et_phone);
        // Sets the contact field's icon, hint and keyboard type for phone or email mode as soon as
        // the field is found.
        emailOrPhoneSwitchLogic(getActivity(), view, phoneView);
        tvPwd = (TextView) view.findViewById(R.id.hl_et_pwd);
        btnBindAccount = (Button) view.findViewById(R.id.hl_Bind_account);
        btnRegist = (Button) view.findViewById(R.id.hl_Submit);
        view.findViewById(R.id.hl_Submit).setOnClickListener(this);
        view.findViewById(R.id.hl_Bind_account).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hl_Submit) {
            doRegist();
        } else if (v.getId() == R.id.hl_Bind_account) {
            doRegist();
        }
    }

    public void doRegist() {
        final String emailOrPhone = phoneView.getText().toString();
        // The verification code comes from VerifyCodeFragment's static getter, not from a view
        // held by this fragment.
        final String code = VerifyCodeFragment.getVerifyCode();
        final String password = tvPwd.getText().toString();
        if (!preCheck(mActivity, emailOrPhone, password, code)) {
            return;
        }
        BelrevexHttpMethods.getInstance().registerByCode(mActivity, emailOrPhone, code, password,
                new ObserverOnNextAndErrorListener<User>() {

                    @Override
                    public void onNext(User user) {
                        LoginInfo loginInfo = new LoginInfo(user, 0, emailOrPhone);
                        loginInfo.setEmailOrPhone(emailOrPhone);
                        loginInfo.setPassword(password);
                        // 发送登录广播
                        sendLoginSuccessBroadcast(loginInfo);
                        // 存储账号密码
                        AccountManager.removeGuestRecoveryAndStoreNew(user.getUid(), emailOrPhone, password, 0);
                        // Unlike the account flow, the contact is recorded as the bind email
                        // rather than the username. This happens only when a device id is present
                        // and neither a username nor an email is bound yet.
                        if (user.getDevice_id() != null
                                && BelrevexChannelInfo.getInstance().getBindLoginInfo().getUsername() == null
                                && BelrevexChannelInfo.getInstance().getBindLoginInfo().getEmail() == null) {
                            BelrevexChannelInfo.getInstance().getBindLoginInfo().setEmail(emailOrPhone);
                        }
                        // This flow finishes the activity directly after storing the credentials,
                        // without going through RequestPermissionActivity.
                        mActivity.finish();
                    }

                    @Override
                    public void onError(BelrevexException e) {
                    }
                });
    }

    /**
     * Validation order is contact, then code, then password. The first failure shows its own toast
     * and returns false.
     */
    public static boolean preCheck(Activity activity, String emailOrPhone, String password, String code) {
        if (!checkPhone(activity, emailOrPhone)) {
            return false;
        }
        // A code is accepted only if it is exactly 4 or 6 characters long. For example, 12345 has
        // 5 characters and triggers the illegal-code toast; null is rejected the same way. The
        // characters themselves are not checked here.
        if (code == null || (code.length() != 4 && code.length() != 6)) {
            BelrevexToast.show(activity, R.string.hl_ilegal_verify_code);
            return false;
        }
        if (!BelrevexCheckUtil.checkPasswordAndToast(activity, password)) {
            return false;
        }
        return true;
    }

    /**
     * In phone mode the value must pass Util.checkPhone; otherwise it must pass Util.checkEmail.
     * Each failure shows the toast that matches the mode.
     */
    public static boolean checkPhone(Activity activity, String emailOrPhone) {
        if (HLSdk.isPhone(activity)) {
            if (!Util.checkPhone(emailOrPhone)) {
                BelrevexToast.show(activity, R.string.hl_ilegal_phone);
                return false;
            }
        } else if (!Util.checkEmail(emailOrPhone)) {
            BelrevexToast.show(activity, R.string.hl_ilegal_email);
            return false;
        }
        return true;
    }

    /**
     * Phone mode sets the phone icon, the phone hint and the phone keypad. Email mode sets the
     * email icon, the email hint and a text keyboard for email addresses. The view passed in must
     * contain hl_iv_phone.
     */
    public static void emailOrPhoneSwitchLogic(Activity activity, View view, TextView phoneTv) {
        ImageView imageView = (ImageView) view.findViewById(R.id.hl_iv_phone);
        if (HLSdk.isPhone(activity)) {
            imageView.setImageResource(R.drawable.hl_sdk_phone);
            phoneTv.setHint(R.string.hl_et_hint_phone);
            phoneTv.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            imageView.setImageResource(R.drawable.hl_sdk_email);
            phoneTv.setHint(R.string.hl_et_hint_email);
            phoneTv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

}
