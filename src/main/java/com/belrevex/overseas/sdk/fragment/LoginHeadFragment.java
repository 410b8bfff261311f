/*
 * Shows the login entry screen in one of three layouts: a saved-account picker, a prompt for an
 * account already bound to this device, or trial and account-login buttons. onCreateView binds the
 * views, builds the layout in initViews and preselects the first saved account in initData. It
 * then calls autoLogin, which replays the last stored login type. Account and trial logins both
 * report to one shared observer. On success the observer builds a LoginInfo from curAccountInfo
 * and loginType, broadcasts it and finishes the activity; on a non-network error it clears the
 * stored type and opens LoginFragment. A dropdown popup lists saved accounts and lets the user
 * select or delete them.
 */
package com.belrevex.overseas.sdk.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.activity.RequestPermissionActivity;
import com.belrevex.overseas.sdk.adapter.SdkUserSelectAdapter;
import com.belrevex.overseas.sdk.adapter.ThirdPartyLoginAdapter;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;
import com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.FacebookLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.google.GoogleLogin;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.UISwitchUtil;

import java.util.HashMap;

public class LoginHeadFragment extends BaseFragment implements View.OnClickListener {
    View close1, close2;
    View trialLogin;
    Button belrevexLogin;
    RecyclerView recyclerView;
    View login, moreUser;
    TextView editAccount, welcome;
    LinearLayout ll_line_thirdlogin;
    View fullscreen_loading_indicator;//登陆中的loading
    private PopupWindow selectPopupWindow;//选择账号下拉框
    View hl_ll_account;
    /**
     * Popup content inflated once in initData and reused by every popup that updateOptionPop
     * builds.
     */
    private View layout_option;
    private SdkUserSelectAdapter optionsAdapter;
    private ThirdPartyLoginAdapter adapter;
    /**
     * Account currently shown. setAccountAndPassword sets it, and the login button and the shared
     * observer read it. It stays null until an account is selected, and the observer treats null
     * as a guest login.
     */
    private AccountManager.AccountInfo curAccountInfo;
    /**
     * Allows one automatic account login per fragment instance: autoLogin's post-decrement sees 1
     * the first time and 0 after that.
     */
    private int autoTime = 1;
    /**
     * Filled from the channel's bind info in initViews. When either this or bindUserName is
     * non-null, tryLogin routes to LoginFragment instead of starting a trial login.
     */
    private String bindEmail;
    private String bindUserName;
    private SdkUserSelectAdapter.OnClicked onItemClicked = new SdkUserSelectAdapter.OnClicked() {
        @Override
        public void onItemSelected(int position) {
            setAccountAndPassword(position);
            updateOptionPop(false);
        }

        @Override
        public void onItemDelete(int position) {
            // Checked before removal, because removing shifts the later indexes and position would
            // then no longer name the deleted account.
            boolean shownDeleted = curAccountInfo != null
                    && TextUtils.equals(AccountManager.getAccountByIndex(position).getAccount(), curAccountInfo.getAccount());
            AccountManager.removeAccountByIndex(position);
            optionsAdapter.setAndUpdate(AccountManager.getmUserNames());
            // Deleting the first entry or the shown account changes the shown account. With no
            // accounts left, the screen falls back to the no-account layout.
            if (position == 0 || shownDeleted) {
                // For example, with accounts a, b, c and b shown, deleting index 1 shows a, which
                // is the new index 0.
                if (AccountManager.getmCount() > 0) {
                    setAccountAndPassword(0);
                } else {
                    editAccount.setText("");

                    // A blank but non-null AccountInfo, so the observer's null check no longer
                    // takes the guest path.
                    curAccountInfo = new AccountManager.AccountInfo();

                    // Rebuilds the layout; with zero accounts it switches to the trial and
                    // account-login buttons.
                    initViews();
                }
            }
            updateOptionPop(false);
        }
    };
    /**
     * Stays -1 until a request starts. login sets 0 and tryLogin sets -2, and the value is passed
     * into the LoginInfo built on success.
     */
    private int loginType = -1;
    private boolean isNeedAlertRecoveryCodeView = false;//游客登陆后是否需要弹出回收码弹窗
    /**
     * Set just before each request so that onNext can measure how fast the response came back.
     */
    private long startTime;
    private ObserverOnNextAndErrorListener<User> observerOnNextAndErrorListener = new ObserverOnNextAndErrorListener<User>() {
        @Override
        public void onNext(User user) {
            // When the username contains the marker string, its first two characters are dropped
            // before the LoginInfo is built.
            if (!TextUtils.isEmpty(user.getUsername()) && user.getUsername().contains("游客")) {
                user.setUsername(user.getUsername().substring(2));
            }
            // A response that comes within 300 ms of the request makes the callback thread sleep
            // 500 ms. For example, a reply at 120 ms lets the callback go on at about 620 ms.
            if (System.currentTimeMillis() - startTime < 300) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            LoginInfo loginInfo = null;
            // With no account selected the login was a trial started from the empty layout, so
            // both account and password are recorded as guest.
            if (curAccountInfo == null) {
                loginInfo = new LoginInfo(user, loginType, "guest");
                loginInfo.setPassword("guest");
            } else {
                loginInfo = new LoginInfo(user, loginType, curAccountInfo.getAccount());
                loginInfo.setAccount(curAccountInfo.getAccount());
                loginInfo.setPassword(curAccountInfo.getPassword());
            }

            sendLoginSuccessBroadcast(loginInfo);
            // Only a trial started from the trial button opens RequestPermissionActivity. It
            // passes the permission name, the request code and the LoginInfo.
            if (isNeedAlertRecoveryCodeView) {
                Intent intent = new Intent(mActivity, RequestPermissionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("requestPermission", "android.permission.WRITE_EXTERNAL_STORAGE");
                bundle.putInt("requestCode", RequestPermissionActivity.CODE_WRITE_EXTERNAL_STORAGE_AlertRecoveryCode);
                bundle.putSerializable("loginInfo", loginInfo);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }

            fullscreen_loading_indicator.setVisibility(View.GONE);
            // The activity closes on every success, whatever the login type.
            mActivity.finish();
        }

        @Override
        public void onError(BelrevexException e) {
            fullscreen_loading_indicator.setVisibility(View.GONE);
            // Network errors leave the stored login type and the screen unchanged. Any other error
            // sends the user to LoginFragment, prefilled with the shown account when there is one.
            if (e.getCode() != BelrevexException.NETWORK_EXCEPTION) {
                AccountManager.clearLoginType();//不是网络异常的话清除登陆状态
                addFragment(LoginFragment.getLoginFragment(curAccountInfo == null ? null : curAccountInfo.getAccount()));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If SDK init did not succeed, nothing is inflated and the host activity closes.
        if (!HLSdk.initSuccess) {
            mActivity.finish();
            return null;
        }
        View view = inflater.inflate(R.layout.hl_fragment_login_head, container, false);
        // Order matters here. Views are bound before initViews uses them, and initViews creates
        // the adapter that autoLogin queries. initData also selects curAccountInfo before
        // autoLogin may press the login button.
        initView(view);
        TitleFragment.setValues(getActivity(), view);
        initViews();
        trialLogin.setOnClickListener(this);
        belrevexLogin.setOnClickListener(this);
        login.setOnClickListener(this);
        welcome.setOnClickListener(this);
        moreUser.setOnClickListener(this);
        editAccount.setOnClickListener(this);
        initData();
        autoLogin();
        HLSdk.reportGlobalEvent(getHoldingActivity(), "global_click", "open_show", "18");
        return view;
    }

    private void initView(View view) {

        close1 = view.findViewById(R.id.Hl_Sdk_Close);
        // Tags also serve as event labels: onClick reports any non-null tag before it routes the
        // click.
        setTag(close1, "登陆首页返回");
        close2 = view.findViewById(R.id.Hl_Sdk_Close2);
        setTag(close2, "登陆首页关闭");
        trialLogin = view.findViewById(R.id.hl_trialLogin);
        setTag(trialLogin, "试玩");
        belrevexLogin = (Button) view.findViewById(R.id.hl_Belrevex_Login);
        setTag(belrevexLogin, "切换到账号登陆");
        recyclerView = (RecyclerView) view.findViewById(R.id.hl_third_party_login_RecyclerView);
        setTag(recyclerView, "第三方登陆");
        ll_line_thirdlogin = (LinearLayout) view.findViewById(R.id.ll_line_thirdlogin);
        login = view.findViewById(R.id.hl_Login);
        setTag(login, "选择账号登陆");
        welcome = (TextView) view.findViewById(R.id.hl_welcome);
        setTag(welcome, "设备已游客绑定过账号，跳转账号登陆");
        editAccount = (TextView) view.findViewById(R.id.hl_login_edit_account);
        moreUser = view.findViewById(R.id.more_user);
        hl_ll_account = view.findViewById(R.id.hl_ll_account);

        fullscreen_loading_indicator = view.findViewById(R.id.fullscreen_loading_indicator);
    }

    /**
     * Skips null views and empty tags, so views left untagged, such as the account text and the
     * more-users arrow, report no click event.
     */
    private void setTag(View view, String tag) {
        if (view != null && !TextUtils.isEmpty(tag)) {
            view.setTag(tag);
        }
    }

    @Override
    public void onClick(View v) {
        if (getHoldingActivity() != null) {
            Object tag = v.getTag();
            if (tag != null) {
                HLSdk.reportGlobalEvent(getHoldingActivity(), "global_click", tag + "", "18");
            }
        }
        if (v.getId() == trialLogin.getId()) {//游客登陆
            tryLogin(true);

        } else if (v.getId() == belrevexLogin.getId()) {//切换到账号登陆
            addFragment(LoginFragment.getLoginFragment(null));
        } else if (v.getId() == login.getId()) {//选择账号登陆
            if (welcome.getVisibility() == View.VISIBLE) {//登陆游客账号
                addFragment(LoginFragment.getLoginFragment(null));
            } else {
                // Types -2 and -3 mark saved trial or guest entries, which replay as a trial login
                // without the recovery code prompt. Any other type logs in with the saved account
                // and password.
                if (curAccountInfo != null && (curAccountInfo.getLoginType() == -2 ||
                    curAccountInfo.getLoginType() == -3)) {//登陆游客 或者 试玩
                    tryLogin(false);
                } else {//登陆账号
                    login(curAccountInfo);
                }
            }
        } else if (v.getId() == welcome.getId()) {//已游客绑定账号
            addFragment(LoginFragment.getLoginFragment(BelrevexChannelInfo.getInstance().getCurrentDeviceBindAccount()));

        } else if (v.getId() == editAccount.getId()) {
            // Tapping the account text only closes an open popup; it never opens one.
            if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
                selectPopupWindow.dismiss();
                selectPopupWindow = null;
            }

        } else if (v.getId() == moreUser.getId()) {//显示用户列表
            // With zero saved accounts the tap is ignored and no popup appears.
            if (AccountManager.getmCount() > 0) {
                updateOptionPop(true);
            }
        }
    }

    /**
     * Replays the login type saved by AccountManager. Types 2 and 1 start Facebook or Google
     * sign-in, reusing the adapter's handler when it has one. Type 0 presses the login button
     * once, -3 and -2 run a trial login, and any other value does nothing.
     */
    private void autoLogin() {
        int loginType = AccountManager.getLoginType();
        LogUtil.print("autoLogin type=" + loginType);
        switch (loginType) {
            case 2://facebook
                ThirdPartyLoginInter facebookLogin = adapter.getByClass(FacebookLogin.class);
                if (facebookLogin == null) {
                    facebookLogin = new FacebookLogin();
                }
                facebookLogin.doLogin(getHoldingActivity());
                break;
            case 1://google
                ThirdPartyLoginInter googleLogin = adapter.getByClass(GoogleLogin.class);
                if (googleLogin == null) {
                    googleLogin = new GoogleLogin();
                }
                googleLogin.doLogin(getHoldingActivity());
                break;
            case 0://账号登陆
                // Post-decrement: with autoTime at 1 the test passes and leaves 0, so a later call
                // on the same instance skips the click.
                if (autoTime-- > 0) {
                    // callOnClick goes through onClick, so the click is reported and routed just
                    // like a user tap.
                    login.callOnClick();
                }
                break;
            case -3://游客 或 试玩
            case -2:
                tryLogin(false);
                break;
        }
    }

    /**
     * Preselects the first saved account when one exists, then builds the popup list from the
     * saved user names, with onItemClicked handling selection and deletion.
     */
    public void initData() {
        if (AccountManager.getmCount() > 0) {
            setAccountAndPassword(0);
        }

        layout_option = getActivity().getLayoutInflater().inflate(R.layout.hl_layout_popup_window_options, null);
        ListView listOption = (ListView) layout_option.findViewById(R.id.layout_options_list);
        optionsAdapter = new SdkUserSelectAdapter(getActivity(), AccountManager.getmUserNames());
        optionsAdapter.setOnClicked(onItemClicked);
        listOption.setAdapter(optionsAdapter);
    }

    /**
     * Needs a valid index. The account named guest shows the guest label. Other names over 20
     * characters are cut to 17 characters plus three dots, so a 25-character name is shown as 20
     * characters.
     */
    private void setAccountAndPassword(int index) {
        AccountManager.AccountInfo accountInfo = AccountManager.getAccountByIndex(index);
        curAccountInfo = accountInfo;
        if ("guest".equals(accountInfo.getAccount())) {
            editAccount.setText(AccountManager.SP_GUEST_CN);
        } else {
            String userName = accountInfo.getAccount();
            if (!TextUtils.isEmpty(userName)) {
                if (userName.length() > 20) {
                    userName = userName.substring(0, 17) + "...";
                }
            }
            editAccount.setText(userName);
        }
    }

    /**
     * Does nothing without an account. Otherwise it shows the loading overlay and sends the saved
     * credentials; the shared observer receives the result with loginType 0.
     */
    private void login(AccountManager.AccountInfo accountInfo) {
        if (accountInfo == null) return;
        loginType = 0;
        fullscreen_loading_indicator.setVisibility(View.VISIBLE);
        startTime = System.currentTimeMillis();
        BelrevexHttpMethods.getInstance().login(getActivity(), accountInfo.getAccount(), accountInfo
            .getPassword(), observerOnNextAndErrorListener);
    }

    private void tryLogin(boolean isNeedAlertRecoveryCodeView) {
        // Bind info with an email or username means this device already has a bound account. The
        // user is sent to LoginFragment with the email, or with the username when the email is
        // null.
        if (BelrevexChannelInfo.getInstance().getBindLoginInfo() != null
            && (bindEmail != null || bindUserName != null)) {
            if (bindEmail != null) {
                addFragment(LoginFragment.getLoginFragment(bindEmail));
            } else {
                addFragment(LoginFragment.getLoginFragment(bindUserName));
            }
        } else {
            this.isNeedAlertRecoveryCodeView = isNeedAlertRecoveryCodeView;
            loginType = -2;
            fullscreen_loading_indicator.setVisibility(View.VISIBLE);
            startTime = System.currentTimeMillis();
            HashMap<String, Object> ext = new HashMap<String, Object>();
            // The trial request carries an empty extra map.
            BelrevexHttpMethods.getInstance().trialLogin(getActivity(), ext, observerOnNextAndErrorListener);
        }
    }

    /**
     * Also rereads the bind fields and replaces the third-party adapter on each call, which lets
     * it run again after the account list changes, as onItemDelete does.
     */
    private void initViews() {
        if (!HLSdk.initSuccess || BelrevexChannelInfo.getInstance() == null) {
            getActivity().finish();
            return;
        }
        if (BelrevexChannelInfo.getInstance().getBindLoginInfo() != null) {
            bindEmail = BelrevexChannelInfo.getInstance().getBindLoginInfo().getEmail();
            bindUserName = BelrevexChannelInfo.getInstance().getBindLoginInfo().getUsername();
        } else {
            bindEmail = null;
            bindUserName = null;
        }
        adapter = new ThirdPartyLoginAdapter(mActivity);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        close1.setVisibility(View.GONE);
        close2.setVisibility(View.VISIBLE);
        if (AccountManager.getmCount() > 0) {//有账号
            trialLogin.setVisibility(View.GONE);
            belrevexLogin.setVisibility(View.GONE);
            hl_ll_account.setVisibility(View.VISIBLE);
            login.setVisibility(View.VISIBLE);
            welcome.setVisibility(View.GONE);
            // The account-login entry joins the third-party row only in the saved-accounts layout.
            adapter.addBelrevexLogin();
        } else if (!TextUtils.isEmpty(BelrevexChannelInfo.getInstance().getCurrentDeviceBindAccount())) {//无账号但是存在游客绑定账号,游客登陆绑定账号
            trialLogin.setVisibility(View.GONE);
            belrevexLogin.setVisibility(View.GONE);
            hl_ll_account.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
            welcome.setVisibility(View.VISIBLE);
            welcome.setText(getString(R.string.hl_btn_text_old_account, BelrevexChannelInfo.getInstance().getCurrentDeviceBindAccount()));
        } else {//无账号也无游客绑定账号
            trialLogin.setVisibility(View.VISIBLE);
            belrevexLogin.setVisibility(View.VISIBLE);
            hl_ll_account.setVisibility(View.GONE);
            login.setVisibility(View.GONE);
            welcome.setVisibility(View.GONE);
            // Bind info with no device bind account changes the trial button text; tryLogin then
            // routes that button to LoginFragment.
            if (!TextUtils.isEmpty(bindEmail) || !TextUtils.isEmpty(bindUserName)) {
                ((Button) trialLogin).setText(R.string.hl_btn_text_fast_regist_have_binduser);
            }
        }
        belrevexLogin.setText(getString(R.string.hl_btn_text_login_head, UISwitchUtil.getCompanyName(getActivity())));
        // The divider above the third-party row is hidden when the adapter has no entries.
        if (adapter.getList().size() < 1) {
            ll_line_thirdlogin.setVisibility(View.GONE);
        } else {
            ll_line_thirdlogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true closes any open popup and builds a new PopupWindow around the same content, anchored
     * below the account row. false closes and drops the current one.
     */
    public void updateOptionPop(boolean whetherShow) {
        if (whetherShow) {
            if (selectPopupWindow != null) {
                if (selectPopupWindow.isShowing()) {
                    selectPopupWindow.dismiss();
                }
                selectPopupWindow = null;
            }
            selectPopupWindow = new PopupWindow(layout_option, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            // The popup is focusable, has a background and accepts outside touches, so a tap
            // outside it closes it.
            selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            selectPopupWindow.showAsDropDown(hl_ll_account, 0, 0);
            selectPopupWindow.setOutsideTouchable(true);//外部可以点
            selectPopupWindow.update();
        } else {
            if (selectPopupWindow != null) {
                selectPopupWindow.dismiss();
                selectPopupWindow = null;
            }
        }
    }
}
