package com.belrevex.overseas.sdk.api;

/**
 * Generic result callback that can carry a piece of caller data.
 */
public interface CommonCallBack<X, Y, Z> {

    X callBack(boolean ok, Y result);

    void setData(Z data);

    Z getData();
}
