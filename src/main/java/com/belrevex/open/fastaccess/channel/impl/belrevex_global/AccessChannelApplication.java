/*
 * Forwards host Application lifecycle events to the global channel's setup. When the base context
 * is attached it installs MultiDex. On create it runs the SDK's app-create step, then the same
 * static init that BELREVEX_GLOBALApplication uses.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex_global;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.belrevex.open.fastaccess.channel.application.AbstractApplicationImpl;
import com.belrevex.overseas.sdk.Application.HLApplication;

public class AccessChannelApplication extends AbstractApplicationImpl {

    @Override
    public boolean isInheritedChannelApplication(Application application) {
        // True when the host app already extends BELREVEX_GLOBALApplication, which does its own
        // MultiDex and init setup.
        return application instanceof BELREVEX_GLOBALApplication;
    }

    @Override
    public void attachBaseContext(Application application, Context base) {
        super.attachBaseContext(application, base);
        // MultiDex has to be installed at attach time, before onCreate, so that classes in
        // secondary dex files can load.
        MultiDex.install(application);
    }

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
        HLApplication.onAppCreate(application);
        // Starts the background advertising-id lookup and initialises AppsFlyer, as an inheriting
        // Application would in its own onCreate.
        BELREVEX_GLOBALApplication.init(application);
    }


}
