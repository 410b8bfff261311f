/*
 * On each new push token from the listener service, it also passes the token to AppsFlyer for
 * uninstall tracking.
 */
package com.belrevex.open.fastaccess.channel.impl.service;

import com.appsflyer.AppsFlyerLib;
import com.tencent.android.fcm.XGFcmListenerService;

public class MyFirebaseService extends XGFcmListenerService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(this,token);
    }
}
