// Stand-in for com.fm.openinstall.listener.AppWakeUpAdapter (OpenInstall SDK): told the data of a wake-up link.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

/**
 * Told the data of the link that woke the app.
 */
public abstract class AppWakeUpAdapter {

    public abstract void onWakeUp(AppData appData);
}
