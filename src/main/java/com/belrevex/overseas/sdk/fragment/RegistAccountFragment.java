/*
 * Registers a new account from a username and password typed by the user. onCreateView inflates
 * the form, attaches the shared title bar and password-toggle helpers, hides the bind button and
 * shows the register button; both buttons lead to doRegist. doRegist validates the input through
 * preCheck and calls registerByAccount. On success it broadcasts the login, stores the credentials
 * and may fill in the bind username. It then hands the LoginInfo to RequestPermissionActivity and
 * finishes the current activity.
 */
package com.belrevex.overseas.sdk.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.overseas.sdk.activity.RequestPermissionActivity;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.BelrevexCheckUtil;
import com.belrevex.overseas.sdk.util.UISwitchUtil;
import com.belrevex.overseas.sdk.util.Util;

public class RegistAccountFragment extends BaseFragment implements View.OnClickListener{

    TextView accountView ;
    TextView tvPwd ;
    Button btnRegist;
    Button btnBindAccount;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_regist_account, container, false);
        initView(view);
        TitleFragment.setValues(mActivity, view);
        // Passing -1 keeps the layout's hint while still wiring the show/hide button to the
        // password field.
        PasswordFragment.setHint(mActivity, view, -1);
        btnBindAccount.setVisibility(View.GONE);
        btnRegist.setVisibility(View.VISIBLE);
        Util.processKeyDone(tvPwd, btnRegist);
        TextView hl_pwd_btn010 = (TextView) view.findViewById(R.id.hl_pwd_btn010);
        UISwitchUtil.privacyAgreement(mActivity, hl_pwd_btn010);
        // Reapplies the default typeface and the masking that PasswordFragment.setHint already set
        // on this same field, so the field starts masked.
        tvPwd.setTypeface(Typeface.DEFAULT);
        tvPwd.setTransformationMethod(new PasswordTransformationMethod());
        return view;
    }
    
    private void initView(View view) {
        accountView = (TextView) view.findViewById(R.id.hl_login_edit_account);
        tvPwd = (TextView) view.findViewById(R.id.hl_et_pwd);
        btnBindAccount = (Button)view.findViewById(R.id.hl_Bind_account);
        btnRegist = (Button)view.findViewById(R.id.hl_Submit);
        view.findViewById(R.id.hl_Submit).setOnClickListener(this);
        view.findViewById(R.id.hl_Bind_account).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The bind button is hidden in onCreateView, but both ids still lead to the same
        // registration.
        if(v.getId() == R.id.hl_Submit) {
            doRegist();
        }else if(v.getId() == R.id.hl_Bind_account) {
            doRegist();
        }
    }
    
    public void doRegist() {
        // Both values are captured as finals, so the asynchronous callback stores exactly what was
        // submitted, even if the fields are edited while the request runs.
        final String account = accountView.getText().toString();
        final String password = tvPwd.getText().toString();
        if(!preCheck(account, password)) {
            return;
        }
        BelrevexHttpMethods.getInstance().registerByAccount(mActivity, account, password, new ObserverOnNextAndErrorListener<User>() {

            @Override
            public void onNext(User user) {
                LoginInfo loginInfo = new LoginInfo(user, 0, account);
                loginInfo.setAccount(account);
                loginInfo.setPassword(password);
                // 发送登录广播
                sendLoginSuccessBroadcast(loginInfo);
                // 存储账号密码
                AccountManager.removeGuestRecoveryAndStoreNew(user.getUid(), account, password, 0);
                // The account becomes the bind username only when the user has a device id and the
                // shared bind info has neither a username nor an email. A bind entry that already
                // exists is left untouched.
                if (user.getDevice_id() != null
                        && BelrevexChannelInfo.getInstance().getBindLoginInfo().getUsername() == null
                        && BelrevexChannelInfo.getInstance().getBindLoginInfo().getEmail() == null) {
                    BelrevexChannelInfo.getInstance().getBindLoginInfo().setUsername(account);
                }
                // Control passes to RequestPermissionActivity along with the storage write
                // permission, its request code and the serialized LoginInfo. The current activity
                // closes right after starting it.
                Intent intent = new Intent(mActivity, RequestPermissionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("requestPermission", Manifest.permission.WRITE_EXTERNAL_STORAGE);
                bundle.putInt("requestCode", RequestPermissionActivity.CODE_WRITE_EXTERNAL_STORAGE_SaveAccountInfo);
                bundle.putSerializable("loginInfo", loginInfo);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
                mActivity.finish();
            }

            @Override
            public void onError(BelrevexException e) {
            }
            
        });
    }
    
    /**
     * The checks run in order and stop at the first failure, so only one toast appears. For
     * example, an invalid account returns false before the password is examined.
     */
    private boolean preCheck(String account, String password) {
        if(!BelrevexCheckUtil.checkAccountAndToast(mActivity, account)) {
            return false;
        }
        if(!BelrevexCheckUtil.checkPasswordAndToast(mActivity, password)) {
            return false;
        }
        return true;
    }

}
