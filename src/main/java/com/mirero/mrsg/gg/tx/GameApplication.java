/*
 * Custom Application that forwards each lifecycle event to FastSdk after the matching super call.
 * It also offers static helpers that identify the running process, with getProcessName supplying
 * the name that isMainProcess compares with the package name.
 */
package com.mirero.mrsg.gg.tx;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.belrevex.access.open.fastaccess.channel.FastSdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        FastSdk.onApplicationCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        FastSdk.onTerminate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FastSdk.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        FastSdk.attachBaseContext(this, base);
    }

    // True when running in the main process of this application
    public static boolean isMainProcess(Application application){
        String processName = getProcessName();
        // A process name that could not be read counts as not the main process.
        if(TextUtils.isEmpty(processName)) return false;
        // On Android the main process is named after the package, while extra processes add a
        // suffix such as ":remote".
        return processName.equals(application.getPackageName());
    }

    // Reads the current process name from /proc/<pid>/cmdline; null on failure
    public static String getProcessName(){
        try {
            File file = new File("/proc/"+android.os.Process.myPid()+"/"+"cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            // cmdline ends in NUL characters, and trim drops them because they sort below the
            // space character. An empty file makes readLine return null, and the resulting
            // exception also yields null.
            String s = mBufferedReader.readLine().trim();
            mBufferedReader.close();

            return s;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
