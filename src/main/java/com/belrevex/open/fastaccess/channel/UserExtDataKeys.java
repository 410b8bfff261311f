package com.belrevex.open.fastaccess.channel;

import java.util.Arrays;
import java.util.Collection;

/**
 * Keys of the user ext data map, the base action codes and the device event names.
 */
public class UserExtDataKeys {

    public static final String ACTION = "ACTION";
    public static final String ROLE_ID = "ROLE_ID";
    public static final String ROLE_NAME = "ROLE_NAME";
    public static final String ROLE_LEVEL = "ROLE_LEVEL";
    public static final String ZONE_ID = "ZONE_ID";
    public static final String ZONE_NAME = "ZONE_NAME";
    public static final String SERVER_ID = "SERVER_ID";
    public static final String SERVER_NAME = "SERVER_NAME";
    public static final String BALANCE = "BALANCE";
    public static final String VIP = "VIP";
    public static final String PHYLUM = "PHYLUM";
    public static final String EXTRA = "EXTRA";

    /**
     * ACTION codes of the base events: "1" enter server, "2" level up, "3" create role.
     */
    public static final Collection<String> BASE_ATION_LIST = Arrays.asList("1", "2", "3");

    /**
     * Events recorded on the access server and ReYun; the constant name is the event name.
     */
    public enum Action {
        login_channel, sdk_pay
    }
}
