/*
 * Sets up the global channel: it installs MultiDex at attach time, then calls init after
 * HLApplication's onCreate. init is static and AccessChannelApplication calls it too. It starts a
 * background thread that fetches the Google advertising id and, if the id is non-empty, stores it
 * in HLSdk.googleADID, in the HTTP header and in the channel interface's gaid field. It then
 * parses the channel's extend-info JSON and initialises AppsFlyer with its appsflyerDevKey.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex_global;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.belrevex.open.fastaccess.channel.application.OldProcessApplicationImpl;
import com.belrevex.open.fastaccess.channel.impl.af.AppsflyerUtil;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.overseas.sdk.Application.HLApplication;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.util.AccessHttpService;

public class BELREVEX_GLOBALApplication extends HLApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        Log.i("GLOBALApplication", "MultiDex.install");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
    }

    public static void getGaid(Application application) {
        new Thread(() -> {
            // The advertising id lookup must not run on the main thread
            AdvertisingIdClient.Info idInfo = null;

            try {
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(application);
                // An empty id is ignored, so the fields keep whatever they held before.
                if (!TextUtils.isEmpty(idInfo.getId())){
                    HLSdk.googleADID = idInfo.getId();
                    AccessHttpService.putGoogleAdidHeader(HLSdk.googleADID);
                    LogUtil.i("HLSdk.googleADID = " + HLSdk.googleADID);
                    BELREVEX_GLOBALChannelInterfaceImpl.gaid = idInfo.getId();
                }
            } catch (Exception e) {
                // Any failure is only printed, so startup goes on without an id.
                e.printStackTrace();
            }
        }).start();
    }

    public static void init(Application application) {

        BELREVEX_GLOBALApplication.getGaid(application);
        // getGaid returns at once, so AppsFlyer starts while the id lookup may still be running.
        // The extend info must be a JSON object that holds appsflyerDevKey.
        JSONObject extendInfo = JSON.parseObject(OldProcessApplicationImpl.getBuildPackageInfo(application).getChannelInfo().getExtendInfo());

        AppsflyerUtil af = AppsflyerUtil.getInstance();
        af.init(application,extendInfo.getString("appsflyerDevKey"));
    }

}
