package com.belrevex.access.open.fastaccess.channel.result;

/**
 * What the game learns when init succeeds: the channel id and name and the platform game id.
 */
public class InitResult {

    private final int channelId;
    private final String gameId;
    private final String channel;

    public InitResult(int channelId, String gameId, String channel) {
        this.channelId = channelId;
        this.gameId = gameId;
        this.channel = channel;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "InitResult{channelId=" + channelId + ", gameId='" + gameId + "', channel='" + channel + "'}";
    }
}
