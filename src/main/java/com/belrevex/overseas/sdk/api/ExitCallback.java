package com.belrevex.overseas.sdk.api;

/**
 * Called when the player confirms the SDK exit dialog.
 */
public interface ExitCallback {

    void onExitSuccess();
}
