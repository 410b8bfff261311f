/*
 * Holds one static instance that is replaced as a whole through setInstance; getInstance returns
 * the last one set and never creates one. Most fields have only getters in this class.
 * userLoginInfo and clientShow also have setters and can change at run time, and the fragments
 * read and write the logged-in user through getUserLoginInfo.
 */
package com.belrevex.overseas.sdk.model;

/**
 * The channel configuration the SDK server answers to init, plus the logged-in user.
 */
public class BelrevexChannelInfo {
    /**
     * Callers that kept a reference to an earlier instance keep its values after setInstance
     * replaces it.
     */
    private static BelrevexChannelInfo instance;

    /**
     * Null while no user is logged in. LoginFragment hides the recovery-code switch in that case,
     * while the bind, change-password and recovery screens dereference it without a check.
     */
    private LoginInfo userLoginInfo;
    private User bindLoginInfo;
    private String currentDeviceBindAccount;
    private String clientIp;
    private String uitype;
    private String fbAppId;
    private String fbRedirectUrl;
    private String fbAppSecret;
    private boolean showFloatWindow;
    private boolean clientShow;
    private boolean showLoginView;
    private boolean showFBLogin;
    private boolean showGoogleLogin;
    private boolean showTwitterLogin;
    private boolean showYJM;
    private boolean facebookNeedEmail;

    /**
     * Null until HLSdk.init has stored the server's answer.
     */
    public static BelrevexChannelInfo getInstance() {
        return instance;
    }

    public static void setInstance(BelrevexChannelInfo channelInfo) {
        instance = channelInfo;
    }

    public LoginInfo getUserLoginInfo() {
        return userLoginInfo;
    }

    /**
     * Replacing the LoginInfo changes the user seen by every screen that reads it afterwards.
     */
    public void setUserLoginInfo(LoginInfo userLoginInfo) {
        this.userLoginInfo = userLoginInfo;
    }

    public User getBindLoginInfo() {
        return bindLoginInfo;
    }

    public String getCurrentDeviceBindAccount() {
        return currentDeviceBindAccount;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getUitype() {
        return uitype;
    }

    public String getFbAppId() {
        return fbAppId;
    }

    public String getFbRedirectUrl() {
        return fbRedirectUrl;
    }

    public String getFbAppSecret() {
        return fbAppSecret;
    }

    public boolean isShowFloatWindow() {
        return showFloatWindow;
    }

    public boolean isClientShow() {
        return clientShow;
    }

    public void setClientShow(boolean clientShow) {
        this.clientShow = clientShow;
    }

    public boolean isShowLoginView() {
        return showLoginView;
    }

    public boolean isShowFBLogin() {
        return showFBLogin;
    }

    public boolean isShowGoogleLogin() {
        return showGoogleLogin;
    }

    public boolean isShowTwitterLogin() {
        return showTwitterLogin;
    }

    public boolean isShowYJM() {
        return showYJM;
    }

    public boolean isFacebookNeedEmail() {
        return facebookNeedEmail;
    }
}
