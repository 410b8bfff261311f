// Stand-in for com.fm.openinstall.listener.AppInstallAdapter (OpenInstall SDK): told the data of the install.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

/**
 * Told the data the app was installed with.
 */
public abstract class AppInstallAdapter {

    public abstract void onInstall(AppData appData);
}
