package com.belrevex.overseas.sdk.model;

/**
 * Channels that SDK events are reported to.
 */
public enum EventReportChannel {
    FIREBASE
}
