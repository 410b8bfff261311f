// Stand-in for com.facebook.applinks.AppLinkData (Facebook SDK, applinks): the deferred app link an install came from.
package com.facebook.applinks;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The deferred link is read, once, from the app's preferences file "facebook_applinks", key
 * "deferred_link". Ref and promotion code are the link's query parameters "ref" and
 * "promo_code"; the argument bundle holds every query parameter.
 */
public class AppLinkData {

    /** Told the deferred link data, or null when there is none. */
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** Answers on the calling thread and consumes the kept link. */
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        SharedPreferences prefs = context.getSharedPreferences("facebook_applinks", Context.MODE_PRIVATE);
        String link = prefs.getString("deferred_link", null);
        if (link == null) {
            handler.onDeferredAppLinkDataFetched(null);
            return;
        }
        prefs.edit().remove("deferred_link").commit();
        handler.onDeferredAppLinkDataFetched(new AppLinkData(Uri.parse(link)));
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public String getRef() {
        return parameter("ref");
    }

    public String getPromotionCode() {
        return parameter("promo_code");
    }

    public Bundle getArgumentBundle() {
        Bundle bundle = new Bundle();
        if (targetUri.isHierarchical()) {
            for (String name : targetUri.getQueryParameterNames()) {
                bundle.putString(name, targetUri.getQueryParameter(name));
            }
        }
        return bundle;
    }

    /** Empty: a link kept on the device has no referer. */
    public Bundle getRefererData() {
        return new Bundle();
    }

    /** {"target_url": the link}. */
    public JSONObject getAppLinkData() {
        try {
            return new JSONObject().put("target_url", targetUri.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** False: the link did not come from an automatic app link. */
    public boolean isAutoAppLink() {
        return false;
    }

    private String parameter(String name) {
        return targetUri.isHierarchical() ? targetUri.getQueryParameter(name) : null;
    }
}
