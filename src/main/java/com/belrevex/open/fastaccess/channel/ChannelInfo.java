package com.belrevex.open.fastaccess.channel;

/**
 * The channel this package is built for. extendInfo is a JSON object as text (sdkType,
 * appsflyerDevKey, firebaseMessageSenderId, openInstallKey).
 */
public class ChannelInfo {

    /**
     * Set from the config's snid and gameId when it is loaded.
     */
    public static String BI_SNID;
    public static String BI_GAME_ID;

    private int id;
    private String channel;
    private String packageName;
    private String extendInfo;

    public int getId() {
        return id;
    }

    public String getChannel() {
        return channel;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getExtendInfo() {
        return extendInfo;
    }
}
