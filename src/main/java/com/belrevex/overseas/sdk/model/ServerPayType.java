package com.belrevex.overseas.sdk.model;

/**
 * Kind of server order: wallet, cash card or offline virtual-account payment.
 */
public enum ServerPayType {
    WALLET("wallet"),
    CASHCARD("cashcard"),
    VAOTCPAY("vaotcpay");

    private final String type;

    ServerPayType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
