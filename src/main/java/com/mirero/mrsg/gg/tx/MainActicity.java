/*
 * An Android activity that hosts the Unity player and relays most of its callbacks to static
 * FastSdk hooks: lifecycle steps, activity results, configuration changes, new intents, saved
 * state, permission results and window focus. Each override calls the superclass first and FastSdk
 * second, except onRequestPermissionsResult, which calls only FastSdk. Resource lookup also goes
 * through FastSdk, so every caller of getResources here, FastSdk's own configuration hook
 * included, gets the wrapped Resources.
 */
package com.mirero.mrsg.gg.tx;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.belrevex.access.open.fastaccess.channel.FastSdk;
import com.unity3d.player.UnityPlayerActivity;

public class MainActicity extends UnityPlayerActivity {
    private static String TAG = "BelreVex_MainActicity_";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the Unity superclass runs here; FastSdk gets no create hook from this class.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        FastSdk.onStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FastSdk.onDestroy(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FastSdk.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        FastSdk.onPause(this);
    }
    @Override
    public void onRestart() {
        super.onRestart();
        FastSdk.onRestart(this);
    }
    @Override
    public void onStart() {
        super.onStart();
        FastSdk.onStart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three result values reach FastSdk unchanged, after the Unity activity has seen them.
        FastSdk.onActivityResult(this,requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getResources() here is this class's override, so FastSdk receives the already wrapped
        // Resources, not the plain ones from super.
        FastSdk.onConfigurationChanged(this, newConfig, getResources());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This hook and the state, focus and permission hooks take no activity argument, unlike
        // the lifecycle hooks above.
        FastSdk.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FastSdk.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass method is not called, so permission results reach FastSdk alone.
        FastSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Resources getResources() {
        // The base Resources from super are passed in, and whatever FastSdk returns is used as
        // this activity's resources.
        return FastSdk.getResources(super.getResources());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FastSdk.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        FastSdk.onWindowFocusChanged(hasFocus);
    }
}
