/*
 * Channel login listener: gets the user on success, an error text on failure, and a logout signal.
 */
package com.belrevex.open.fastaccess.channel.callback;

import com.belrevex.open.fastaccess.channel.UserLoginResponse;

/**
 * Login events of the channel.
 */
public interface LoginCallback {

    void onLoginSuccess(UserLoginResponse userLoginResponse);

    void onLoginFailed(String msg);

    void onLogout();
}
