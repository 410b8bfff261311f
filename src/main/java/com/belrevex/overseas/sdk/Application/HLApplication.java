package com.belrevex.overseas.sdk.Application;

import android.app.Application;

import OpenUDID.OpenUDID_manager;

/**
 * Application base of the SDK. onAppCreate does the process-wide setup; hosts that keep their own
 * Application class reach it through AccessChannelApplication.
 */
public class HLApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        onAppCreate(this);
    }

    /**
     * Loads (or mints) the device id that the heartbeat sends.
     */
    public static void onAppCreate(Application application) {
        OpenUDID_manager.sync(application);
    }
}
