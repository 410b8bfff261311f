// Stand-in for com.facebook.LoginStatusCallback (Facebook SDK core): the answer to LoginManager.retrieveLoginStatus.
package com.facebook;

public interface LoginStatusCallback {
    void onCompleted(AccessToken accessToken);

    void onFailure();

    void onError(Exception exception);
}
