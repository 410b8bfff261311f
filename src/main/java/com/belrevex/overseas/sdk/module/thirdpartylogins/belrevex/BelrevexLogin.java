package com.belrevex.overseas.sdk.module.thirdpartylogins.belrevex;

import android.content.Context;

import com.belrevex.overseas.sdk.activity.BaseActivity;
import com.belrevex.overseas.sdk.fragment.LoginFragment;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;
import com.belrevex.overseas.sdk.util.UISwitchUtil;

public class BelrevexLogin extends ThirdPartyLoginInter {
    @Override
    public int getImageResId(Context ac, int loginType) {
        // The icon comes only from UISwitchUtil and the context; loginType is ignored.
        return UISwitchUtil.switchLoginTypeIcon(ac);
    }

    @Override
    public void doLogin(BaseActivity act) {
        // No third-party SDK is used here; the SDK's own login fragment is opened inside the
        // calling activity.
        act.addFragment(LoginFragment.getLoginFragment(null));
    }
}
