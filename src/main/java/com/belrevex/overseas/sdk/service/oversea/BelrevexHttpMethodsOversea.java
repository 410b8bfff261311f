package com.belrevex.overseas.sdk.service.oversea;

import com.belrevex.overseas.sdk.service.global.BelrevexHttpMethodsGlobal;

/**
 * The SDK server calls of the other edition (sdkType false): the same requests, sent to the
 * server its BuildPackageInfo names.
 */
public class BelrevexHttpMethodsOversea extends BelrevexHttpMethodsGlobal {
}
