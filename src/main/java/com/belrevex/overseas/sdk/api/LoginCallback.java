package com.belrevex.overseas.sdk.api;

import com.belrevex.overseas.sdk.model.User;

/**
 * Login, logout and login-error results of the SDK.
 */
public interface LoginCallback {

    void onLoginSuccess(User user);

    void onLoginFailed(String msg);

    void onLogout();

    void loginErrInfo(String code, String message);
}
