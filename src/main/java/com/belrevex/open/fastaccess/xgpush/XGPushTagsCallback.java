package com.belrevex.open.fastaccess.xgpush;

import org.json.JSONArray;

/**
 * Answer of a push tag query.
 */
public interface XGPushTagsCallback {

    void onTagsResult(JSONArray tags);
}
