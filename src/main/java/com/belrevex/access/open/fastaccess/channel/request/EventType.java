package com.belrevex.access.open.fastaccess.channel.request;

/**
 * Player events for FastSdk.report. The base events carry the channel's ACTION code;
 * CustomerAction takes the player's extendAction instead.
 */
public enum EventType {
    EnterServer("1"), LevelUp("2"), CreateRole("3"), CustomerAction(null);

    final String action;

    EventType(String action) {
        this.action = action;
    }
}
