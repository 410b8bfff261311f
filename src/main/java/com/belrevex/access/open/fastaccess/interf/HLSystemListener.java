package com.belrevex.access.open.fastaccess.interf;

import com.belrevex.access.open.fastaccess.channel.result.InitResult;

/**
 * The game's listener for init and exit.
 */
public interface HLSystemListener {

    void onInitSuccess(InitResult initResult);

    void onInitFailed(String msg);

    /**
     * Back was pressed before init succeeded: the game shows its own exit.
     */
    void onCustomExit();

    void onExitSuccess(String msg);

    void onUpdate(String msg);
}
