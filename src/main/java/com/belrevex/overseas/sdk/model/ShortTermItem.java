package com.belrevex.overseas.sdk.model;

/**
 * A short-term payment item offered by the SDK server.
 */
public class ShortTermItem {
    private String description;

    public String getDescription() {
        return description;
    }
}
