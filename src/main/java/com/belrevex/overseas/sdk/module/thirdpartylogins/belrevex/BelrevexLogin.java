/*
 * Adds the SDK's own account login to the third-party login choices; its icon comes from
 * UISwitchUtil, and choosing it opens a LoginFragment inside the calling activity.
 */
package com.belrevex.overseas.sdk.module.thirdpartylogins.belrevex;

import android.content.Context;

import com.belrevex.overseas.sdk.activity.BaseActivity;
import com.belrevex.overseas.sdk.fragment.LoginFragment;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;
import com.belrevex.overseas.sdk.util.UISwitchUtil;

public class BelrevexLogin extends ThirdPartyLoginInter {
    @Override
    public int getImageResId(Context context, int resourceId) {
        // The icon comes only from UISwitchUtil and the context; resourceId is ignored.
        return UISwitchUtil.switchLoginTypeIcon(context);
    }

    @Override
    public void doLogin(BaseActivity activity) {
        // The login screen opens as a fragment in the same BaseActivity, not as a new activity.
        activity.addFragment(LoginFragment.getLoginFragment(null));
    }
}
