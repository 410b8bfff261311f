package com.belrevex.overseas.sdk.service.base;

import com.belrevex.overseas.sdk.service.BelrevexException;

/**
 * Answer of one SDK server request: the data, or the failure.
 */
public interface ObserverOnNextAndErrorListener<T> {

    void onNext(T t);

    void onError(BelrevexException exception);
}
