package com.belrevex.overseas.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * The SDK's login part: login screens, account centre and the login lifecycle.
 */
public interface OverseaLogin {

    void init(IHLSdk sdk, Activity context, LoginCallback loginCallback);

    void accountManage();

    void login(Activity activity);

    void logout(Activity activity);

    void onPause(Context context);

    void onResume(Context context);

    void onConfigurationChanged(Context context, Configuration newConfig);

    void onDestroy(Context context);
}
