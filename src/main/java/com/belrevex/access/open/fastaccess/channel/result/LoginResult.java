/*
 * Immutable holder for the token, platform uid, channel name and channel uid that FastSdk copies
 * from the access server's login answer.
 */
package com.belrevex.access.open.fastaccess.channel.result;

/**
 * The logged-in user handed to the game.
 */
public class LoginResult {

    private final String accessToken;
    /**
     * A boxed Long; unboxing a null uid throws, so check it before using it as a long.
     */
    private final Long uid;
    private final String channel;
    private final String channelUid;

    public LoginResult(String accessToken, Long uid, String channel, String channelUid) {
        this.accessToken = accessToken;
        this.uid = uid;
        this.channel = channel;
        this.channelUid = channelUid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Long getUid() {
        return uid;
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelUid() {
        return channelUid;
    }
}
