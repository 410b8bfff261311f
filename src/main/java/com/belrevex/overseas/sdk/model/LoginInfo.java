package com.belrevex.overseas.sdk.model;

import java.io.Serializable;
import java.util.Map;

/**
 * A login result handed from the login screens to OverseaLoginImp: user, login type and account.
 */
public class LoginInfo implements Serializable {
    private User user;
    private int loginType;
    private String curAccount;
    private String account;
    private String password;
    private String email;

    public LoginInfo(User user, int loginType, String curAccount) {
        this.user = user;
        this.loginType = loginType;
        this.curAccount = curAccount;
    }

    public User getUser() {
        return user;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getCurAccount() {
        return curAccount;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmailOrPhone(String emailOrPhone) {
        this.email = emailOrPhone;
    }

    /**
     * The outcome of a channel bind, read from the user's extendInfo "bindChannelTag"
     * (0 already bound, 1 binded, 2 uid used, 3 uid new); null when the answer has none.
     */
    public Integer getBindChannelTag() {
        Map<String, Object> extendInfo = user == null ? null : user.getExtendInfo();
        Object tag = extendInfo == null ? null : extendInfo.get("bindChannelTag");
        return tag instanceof Number ? ((Number) tag).intValue() : null;
    }
}
