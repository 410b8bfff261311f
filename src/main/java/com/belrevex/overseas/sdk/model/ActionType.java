package com.belrevex.overseas.sdk.model;

/**
 * Role actions the game reports, with the event code the SDK sends for each.
 */
public enum ActionType {
    ENTER_SERVER("2"),
    CREATE_ROLE("4"),
    LEVEL_UP("5"),
    CUSTOM("9");

    private final String type;

    ActionType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
