package com.belrevex.overseas.sdk.util;

/**
 * What a typed login name is: a username, an email, or neither.
 */
public enum AccountType {
    USERNAME,
    EMAIL,
    UNKNOWN
}
