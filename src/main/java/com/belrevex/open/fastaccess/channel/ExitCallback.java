package com.belrevex.open.fastaccess.channel;

/**
 * Called when the channel has confirmed the exit.
 */
public interface ExitCallback {

    void onExitSuccess(String msg);
}
