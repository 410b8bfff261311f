package com.belrevex.overseas.sdk.module.thirdpartylogins.google;

import android.content.Context;
import android.content.Intent;

import com.belrevex.overseas.sdk.activity.BaseActivity;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;

/**
 * Google login button: the Play Games sign-in runs in this package's SignInActivity, in place of the login
 * screen.
 */
public class GoogleLogin extends ThirdPartyLoginInter {

    @Override
    public void doLogin(BaseActivity activity) {
        activity.startActivity(new Intent(activity, SignInActivity.class));
        activity.finish();
    }

    @Override
    public int getImageResId(Context context, int resourceId) {
        return R.drawable.hl_img_google;
    }
}
