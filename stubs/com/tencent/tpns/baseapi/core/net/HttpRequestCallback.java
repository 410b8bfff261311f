// Stand-in for com.tencent.tpns.baseapi.core.net.HttpRequestCallback (Tencent TPNS push SDK): answer of an upload.
package com.tencent.tpns.baseapi.core.net;

/**
 * Told how an upload (XGPushManager.uploadLogFile) ended.
 */
public interface HttpRequestCallback {

    void onSuccess(String result);

    void onFailure(int errCode, String msg);
}
