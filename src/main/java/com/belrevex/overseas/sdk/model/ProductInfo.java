package com.belrevex.overseas.sdk.model;

/**
 * One product of the SDK server's product list.
 */
public class ProductInfo {
}
