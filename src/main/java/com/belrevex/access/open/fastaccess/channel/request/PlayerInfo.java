/*
 * Collects the player's role, zone, server, balance and related fields through setters. Together
 * with an EventType, it turns them into the string map that FastSdk.report passes to the channel's
 * setUserExtData. Each report rebuilds the map from the current field values, so one PlayerInfo
 * can be reused and updated between events.
 */
package com.belrevex.access.open.fastaccess.channel.request;

import com.belrevex.open.fastaccess.channel.UserExtDataKeys;

import java.util.HashMap;
import java.util.Map;

/**
 * The player's basic in-game data for a report. extra is "key:value,key:value".
 */
public class PlayerInfo {

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String zoneId;
    private String zoneName;
    private String serverId;
    private String serverName;
    private String balance;
    private String vip;
    /**
     * Read only when the event type has no code of its own.
     */
    private String extendAction;
    private String phylum;
    private String extra;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    /**
     * The event name of a CustomerAction report.
     */
    public void setExtendAction(String extendAction) {
        this.extendAction = extendAction;
    }

    public void setPhylum(String phylum) {
        this.phylum = phylum;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The channel's user ext data map for this event; unset values are left out.
     */
    public Map<String, String> toUserExtData(EventType type) {
        Map<String, String> data = new HashMap<>();
        // The ACTION value comes from the event's code when it has one. For example, LevelUp sends
        // "2", while CustomerAction with extendAction "guild_join" sends "guild_join". If
        // extendAction is also null, the ACTION key is left out.
        put(data, UserExtDataKeys.ACTION, type.action != null ? type.action : extendAction);
        put(data, UserExtDataKeys.ROLE_ID, roleId);
        put(data, UserExtDataKeys.ROLE_NAME, roleName);
        put(data, UserExtDataKeys.ROLE_LEVEL, roleLevel);
        put(data, UserExtDataKeys.ZONE_ID, zoneId);
        put(data, UserExtDataKeys.ZONE_NAME, zoneName);
        put(data, UserExtDataKeys.SERVER_ID, serverId);
        put(data, UserExtDataKeys.SERVER_NAME, serverName);
        put(data, UserExtDataKeys.BALANCE, balance);
        put(data, UserExtDataKeys.VIP, vip);
        put(data, UserExtDataKeys.PHYLUM, phylum);
        put(data, UserExtDataKeys.EXTRA, extra);
        return data;
    }

    private static void put(Map<String, String> data, String key, String value) {
        // Only null is skipped; an empty string is still sent.
        if (value != null) data.put(key, value);
    }
}
