/*
 * Fetches Facebook's deferred app link and hands it to the listener as a JSON string. The link
 * object is serialized, its target URI is added under "requestURI", and the result is logged and
 * passed on.
 */
package com.belrevex.oversea.links

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.facebook.applinks.AppLinkData
import com.belrevex.access.log.LogUtils
import com.belrevex.oversea.api.IFacebooklinks

class FacebookLinks : IFacebooklinks {
    private val TAG = "facebook_applinks"
    override fun registerLinks(
        context: Context,
        listener: IFacebooklinks.DeepLinksListener,
    ) {
        AppLinkData.fetchDeferredAppLinkData(
            context
        ) { appLinkData: AppLinkData? ->
            val deepLink: String
            // A null result, meaning no deferred link was found, ends here without calling the
            // listener.
            if (appLinkData != null) {
                val resultJO: JSONObject = JSON.parseObject(JSON.toJSON(appLinkData).toString())
                resultJO.put("requestURI", appLinkData.targetUri)
                deepLink = resultJO.toString()
                LogUtils.i(TAG, resultJO.toString())
                listener.callback(1, deepLink)
            }
        }
    }
}
