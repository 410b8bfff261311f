package com.belrevex.overseas.sdk.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Request headers of the SDK's HTTP calls: the channel layer's access headers (device "udid" and
 * others) and the Google advertising id ("googleAdid").
 */
public class AccessHttpService {

    private static final Map<String, String> HEADERS = new HashMap<>();

    public static synchronized void putAccessHeader(Map<String, String> headers) {
        if (headers != null) {
            HEADERS.putAll(headers);
        }
    }

    public static synchronized void putGoogleAdidHeader(String googleAdid) {
        HEADERS.put("googleAdid", googleAdid);
    }

    /**
     * The device id copied from the access headers; null before putAccessHeader.
     */
    public static synchronized String getUDID() {
        return HEADERS.get("udid");
    }

    /**
     * A copy of the headers, read by the HTTP layer for each request.
     */
    public static synchronized Map<String, String> getHeaders() {
        return new HashMap<>(HEADERS);
    }
}
