package com.belrevex.overseas.sdk.service;

/**
 * An SDK request failure: the SDK server's error code (or a local one) and its message.
 */
public class BelrevexException extends Exception {
    public static final int NETWORK_EXCEPTION = 1001;
    public static final int SECRET_VERIFY_LIMIT = 1002;
    public static final int CHANNEL_LOGIN_VALIDATE_FAILED = 1003;
    public static final int CHANNEL_BIND_LOGIN_FIAILED = 1004;
    public static final int CHANNEL_BIND_RESULT = 1005;

    private final int code;

    public BelrevexException(int code, Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "BelrevexException{code=" + code + ", message=" + getMessage() + "}";
    }
}
