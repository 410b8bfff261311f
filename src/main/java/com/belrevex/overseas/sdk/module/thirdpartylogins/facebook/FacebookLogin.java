package com.belrevex.overseas.sdk.module.thirdpartylogins.facebook;

import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.belrevex.overseas.sdk.activity.BaseActivity;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;

/**
 * Facebook login button: the sign-in runs in this package's SignInActivity, in place of the login
 * screen.
 */
public class FacebookLogin extends ThirdPartyLoginInter {

    @Override
    public void doLogin(BaseActivity activity) {
        activity.startActivity(new Intent(activity, SignInActivity.class));
        activity.finish();
    }

    @Override
    public int getImageResId(Context context, int resourceId) {
        return R.drawable.hl_img_facebook;
    }

    /**
     * Signs out of Facebook, so the next login asks again.
     */
    public static void disconnectFromFacebook() {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }
}
