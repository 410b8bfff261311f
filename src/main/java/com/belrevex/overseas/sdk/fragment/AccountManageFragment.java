/*
 * Shows the account page for the logged-in user and routes its buttons to other pages.
 * onCreateView inflates the layout, and initView binds the views and listeners. refreshShow then
 * sets the avatar, the notice text and which buttons are visible, using the stored login type and
 * the current user. Clicks go through onClick to close, log out, or push the bind, change-password
 * or sandbox pages with addFragment. Two hidden head gestures exist: a long press copies the
 * device UDID, and 18 taps within two seconds open the sandbox password page.
 */
package com.belrevex.overseas.sdk.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.api.CommonCallBack;
import com.belrevex.overseas.sdk.login.OverseaLoginImp;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.BelrevexToast;
import com.belrevex.overseas.sdk.util.LoginTypeConstants;
import com.belrevex.overseas.sdk.util.OkHttpImageView;
import com.belrevex.overseas.sdk.util.UISwitchUtil;

public class AccountManageFragment extends BaseFragment implements View.OnClickListener {
    TextView tvAccount;
    TextView tvNotice;
    Button btnBindPhone;
    Button btnBindAccount;
    Button btnChangePwd;
    ImageView ivHead;
    View zhanwei;
    View linearLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_account_manager, container, false);
        initView(view);
        // The username falls back to the nickname when it is empty, so a user who has only a
        // nickname still sees a label. initView must run first, because refreshShow below writes
        // to the fields it binds.
        String username = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUsername();
        if (TextUtils.isEmpty(username)) {
            username = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getNikeName();
        }
        tvAccount.setText(username);

        refreshShow(AccountManager.getLoginType(), BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser());
        return view;
    }

    private void initView(View view) {
        tvAccount = view.findViewById(R.id.hl_TextView_Account);
        tvNotice = view.findViewById(R.id.hl_sdk_notice);
        btnBindPhone = view.findViewById(R.id.hl_sdk_bind_phone);
        // The button and notice text depend on HLSdk.isPhone, choosing between phone and email
        // wording. refreshShow may then replace the notice with the phone number or email that is
        // already bound.
        if (HLSdk.isPhone(getActivity())) {
            btnBindPhone.setText(R.string.hl_btn_text_bind_phone);
            tvNotice.setText(R.string.hl_note_msg_bind_phone);
        } else {
            btnBindPhone.setText(R.string.hl_btn_text_bind_email);
            tvNotice.setText(R.string.hl_note_msg_bind_email);
        }
        btnBindAccount = view.findViewById(R.id.hl_sdk_bind_account);
        btnChangePwd = view.findViewById(R.id.hl_sdk_change_pwd);
        ivHead = view.findViewById(R.id.hl_iv_head);
        zhanwei = view.findViewById(R.id.hl_zhanwei);
        linearLayout = view.findViewById(R.id.hl_ll_bind);
        view.findViewById(R.id.Hl_Sdk_Close).setOnClickListener(this);
        view.findViewById(R.id.hl_sdk_logout).setOnClickListener(this);
        view.findViewById(R.id.hl_iv_head).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                headLongClick();
                // Returning false leaves the long press unconsumed, so the tap listener on the
                // same view can also receive it.
                return false;
            }
        });
        // 2秒内连续点击头像18次进入sandbox密码页面
        view.findViewById(R.id.hl_iv_head).setOnClickListener(new View.OnClickListener() {
            // The array holds the uptime of the last 18 taps, oldest first. Until 18 taps have
            // been recorded, the oldest slot is still 0, so the check below only passes if the
            // device has been up for under two seconds.
            long[] mHints = new long[18];

            @Override
            public void onClick(View v) {
                // Each tap shifts the times left and writes the newest one last. For example, if
                // tap 1 is at 10000 ms and tap 18 is at 11800 ms, then 11800 - 10000 = 1800 ≤
                // 2000, and the page opens.
                System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
                mHints[mHints.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - mHints[0] <= 2000) {
                    inputPwd();
                }

            }
        });
        view.findViewById(R.id.hl_sdk_bind_phone).setOnClickListener(this);
        view.findViewById(R.id.hl_sdk_bind_account).setOnClickListener(this);
        view.findViewById(R.id.hl_sdk_change_pwd).setOnClickListener(this);
    }

    /**
     * Returns without doing anything for a null user. If a phone or email is already bound, the
     * notice shows it. The login type then picks one of three layouts, and Facebook users finally
     * get a remote avatar.
     */
    public void refreshShow(int type, User user) {
        if (user == null)
            return;

        if (HLSdk.isPhone(getActivity())) {
            //已绑定手机
            if (!TextUtils.isEmpty(user.getPhone())) {
                tvNotice.setText(getString(R.string.hl_note_msg_binded_phone, user.getPhone()));
            }
        } else {
            //已绑定邮箱
            if (!TextUtils.isEmpty(user.getEmail())) {
                tvNotice.setText(getString(R.string.hl_note_msg_binded_email, user.getEmail()));
            }
        }

        // Types that still need binding keep the default icon and hide change-password. zhanwei is
        // made INVISIBLE, so it still keeps its space.
        if (LoginTypeConstants.isNeedBind(type)) {
            //如果属于未绑定的type类型
            ivHead.setImageResource(R.drawable.hl_sdk_user_icon);
            btnChangePwd.setVisibility(View.GONE);   //隐藏"修改密码"按钮
            zhanwei.setVisibility(View.INVISIBLE);
        } else if (type == 0) {
            //如果是平台账号登陆
            UISwitchUtil.switchHeader(ivHead);

            zhanwei.setVisibility(View.GONE);
            btnChangePwd.setVisibility(View.VISIBLE);       //显示"修改密码"按钮
            // A type 0 user who has both a bound contact and a username gets the whole bind row
            // hidden. With only a contact, just bind-account shows. With only a username, just
            // bind-phone shows. With neither, visibility stays as the layout set it.
            if (!user.isBindEmailOrPhone(getActivity()) || TextUtils.isEmpty(user.getUsername())) {
                if (user.isBindEmailOrPhone(getActivity())) {
                    btnBindPhone.setVisibility(View.GONE);
                    btnBindAccount.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(user.getUsername())) {
                    btnBindPhone.setVisibility(View.VISIBLE);
                    btnBindAccount.setVisibility(View.GONE);
                }
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        } else {
            // Every other type hides the notice, change-password and the bind row with INVISIBLE,
            // so the layout keeps its size.
            ivHead.setImageResource(R.drawable.hl_sdk_user_icon);
            tvNotice.setVisibility(View.INVISIBLE);
            btnChangePwd.setVisibility(View.INVISIBLE);
            linearLayout.setVisibility(View.INVISIBLE);
        }

        //facebook渠道，加载头像
        if("facebook".equals(user.getChannel())){
            // This runs after the type branches, so for Facebook users it replaces any header they
            // set with the default icon until the remote picture arrives.
            ivHead.setImageResource(R.drawable.hl_sdk_user_icon);
            String url = "https://graph.facebook.com/v4.0/" + user.getChannelUid() + "/picture?type=normal";
            OkHttpImageView.loadingImage(url, new CommonCallBack<Bitmap, Bitmap, Object>() {
                Object data;

                @Override
                public Bitmap callBack(boolean ok, Bitmap result) {
                    // The bitmap is applied only when loading succeeded and returned an image;
                    // otherwise the default icon stays. The return value is always null.
                    if(ok){
                        if(result != null){
                            ivHead.setImageBitmap(result);
                        }
                    }
                    return null;
                }

                @Override
                public void setData(Object data) {
                    this.data = data;
                }

                @Override
                public Object getData() {
                    return data;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Hl_Sdk_Close) {
            close();
        } else if (v.getId() == R.id.hl_sdk_logout) {
            logout();
        } else if (v.getId() == R.id.hl_sdk_bind_phone) {
            bindPhone();
        } else if (v.getId() == R.id.hl_sdk_bind_account) {
            bindAccount();
        } else if (v.getId() == R.id.hl_sdk_change_pwd) {
            changePwd();
        }
    }

    //退出
    public void close() {
        removeFragment();
    }

    //注销
    public void logout() {
        // Logs out through the login implementation first, then removes this page.
        OverseaLoginImp.getInstance(getHoldingActivity(),HLSdk.instance).logout(getHoldingActivity());
        removeFragment();
    }

    //复制UDID到剪切板
    public boolean headLongClick() {
        // Copies AccessHttpService.getUDID() to the clipboard and shows a toast confirming it. The
        // false it returns is not used by the long-click listener, which returns its own false.
        ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(AccessHttpService.getUDID());
        BelrevexToast.show(mActivity, "设备UDID成功复制到剪切板！");
        return false;
    }

    //跳转绑定手机页面
    public void bindPhone() {
        addFragment(BindPhoneFragment.getFragment(false));
    }

    //跳转绑定帐号页面
    public void bindAccount() {
        addFragment(BindAccountFragment.getFragment(false));
    }

    //跳转修改密码页面
    public void changePwd() {
        addFragment(new ChangePwdFragment());
    }

    //跳转输入sandbox密码页面
    public void inputPwd() {
        addFragment(new SanboxPwdFragment());
    }

}
