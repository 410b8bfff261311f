package com.belrevex.open.fastaccess.channel.application;

import android.app.Application;
import android.content.Context;

/**
 * A channel's application hooks, built by name from the config and called by FastSdk from the
 * host application.
 */
public abstract class AbstractApplicationImpl {

    /**
     * True when the host application already is the channel's own application class, which does
     * its own set-up; FastSdk then forwards nothing.
     */
    public boolean isInheritedChannelApplication(Application application) {
        return false;
    }

    public void attachBaseContext(Application application, Context base) {
    }

    public void onApplicationCreate(Application application) {
    }
}
