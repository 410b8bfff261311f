/*
 * Holds one SDK account. Most fields only have getters, so they are filled from outside the class,
 * while the username, nickname and email can be replaced later. LoginInfo and SignInActivity read
 * extendInfo for extra server answers such as bindChannelTag and originChannel.
 */
package com.belrevex.overseas.sdk.model;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * An SDK account as the SDK server answers it to login and register calls.
 */
public class User implements Serializable {
    private Long uid;
    private String username;
    private String nikeName;
    private String accessToken;
    private String channel;
    private String channelUid;
    private String email;
    private String phone;
    private String recovery_id;
    private String recovery_code;
    private String device_id;
    /**
     * Free-form map that can be null, so readers check it first, as LoginInfo.getBindChannelTag
     * does.
     */
    private Map<String, Object> extendInfo;

    public Long getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNikeName() {
        return nikeName;
    }

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public String getRecovery_id() {
        return recovery_id;
    }

    public String getRecovery_code() {
        return recovery_code;
    }

    public String getDevice_id() {
        return device_id;
    }

    public Map<String, Object> getExtendInfo() {
        return extendInfo;
    }

    public boolean isBindEmailOrPhone(Context context) {
        // True when either the email or the phone is non-empty; TextUtils.isEmpty treats null and
        // "" alike.
        return !TextUtils.isEmpty(email) || !TextUtils.isEmpty(phone);
    }

    /**
     * True for a user with a uid and an access token.
     */
    public boolean isLoginedUser() {
        // The uid is unboxed for the zero test only after the null check passes; a uid of 0 or an
        // empty token counts as logged out.
        return uid != null && uid != 0 && !TextUtils.isEmpty(accessToken);
    }

    @Override
    public String toString() {
        // Leaves out accessToken and recovery_code while listing the other fields.
        return "User{uid=" + uid + ", username=" + username + ", nikeName=" + nikeName
                + ", channel=" + channel + ", channelUid=" + channelUid + ", email=" + email
                + ", phone=" + phone + ", recovery_id=" + recovery_id + ", device_id=" + device_id
                + ", extendInfo=" + extendInfo + "}";
    }
}
