/*
 * Implemented by the game; FastSdk's login callback calls onLoginSuccess, onLoginFailed and
 * onLogout, the last with no arguments.
 */
package com.belrevex.access.open.fastaccess.interf;

import com.belrevex.access.open.fastaccess.channel.result.LoginResult;

/**
 * The game's listener for login and logout.
 */
public interface HLAccountListener {

    void onRefreshUser(LoginResult loginResult);

    void onLoginSuccess(LoginResult loginResult);

    void onLoginFailed(String msg);

    void onLogout(Object... objects);
}
