package com.belrevex.overseas.sdk.xgpush;

/**
 * Answer to a push tag query, as JSON text.
 */
public interface PushTagsCallback {

    void onTagsResult(String tagsJson);
}
