// Stand-in for com.tencent.android.tpush.XGIOperateCallback (Tencent TPNS push SDK): answer of a push operation.
package com.tencent.android.tpush;

/**
 * Told how a registration or tag operation ended.
 */
public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
