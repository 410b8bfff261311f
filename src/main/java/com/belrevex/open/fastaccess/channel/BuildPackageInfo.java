package com.belrevex.open.fastaccess.channel;

/**
 * The shipped config (assets/fastaccess_config.json): which application and channel classes to
 * build, the server URLs, the game and the channel. Filled by fastjson from its private fields.
 */
public class BuildPackageInfo {

    private String applicationImpl;
    private String channelImpl;
    private String accessUrl;
    private String chargeOpenApiUrl;
    private String notifyUrl;
    private String sdkUrl;
    private String gameId;
    private String snid;
    private ChannelInfo channelInfo;

    public String getApplicationImpl() {
        return applicationImpl;
    }

    public String getChannelImpl() {
        return channelImpl;
    }

    /**
     * Base URL of the access server API.
     */
    public String getAccessUrl() {
        return accessUrl;
    }

    /**
     * Base URL of "/getItemsList.hl".
     */
    public String getChargeOpenApiUrl() {
        return chargeOpenApiUrl;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    /**
     * Base URL of the SDK server API.
     */
    public String getSdkUrl() {
        return sdkUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public String getSnid() {
        return snid;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }
}
