/*
 * Mutable holder for the logged-in user: a numeric uid, the channel's own user id and name, an
 * access token, a nickname and a free-form extendInfo map. EquipmentDataSender reads the uid of
 * AbstractChannelInterfaceImpl.userLoginResponse to tag its events.
 */
package com.belrevex.open.fastaccess.channel;

import java.util.Map;

/**
 * The logged-in user as the channel reports it (also the access server's validateSid answer).
 */
public class UserLoginResponse {

    /**
     * A boxed Long, so it stays null until setUid is called.
     */
    private Long uid;
    private String channelUid;
    private String channel;
    private String accessToken;
    private String nickName;
    /**
     * Values are untyped Objects, so each reader must cast to the type it expects.
     */
    private Map<String, Object> extendInfo;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Map<String, Object> getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(Map<String, Object> extendInfo) {
        this.extendInfo = extendInfo;
    }
}
