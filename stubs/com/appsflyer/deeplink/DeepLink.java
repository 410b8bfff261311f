// Stand-in for com.appsflyer.deeplink.DeepLink (AppsFlyer SDK): a deep link the app was opened with.
package com.appsflyer.deeplink;

import android.net.Uri;

/**
 * Made from the Uri the app was opened with (a direct link; deferred links are not made here);
 * its value is the Uri's "deep_link_value" query parameter.
 */
public class DeepLink {

    private final String link;
    private final String deepLinkValue;

    public DeepLink(Uri uri) {
        this.link = uri.toString();
        this.deepLinkValue = uri.isHierarchical() ? uri.getQueryParameter("deep_link_value") : null;
    }

    public Boolean isDeferred() {
        return false;
    }

    public String getDeepLinkValue() {
        return deepLinkValue;
    }

    @Override
    public String toString() {
        return "DeepLink{link=" + link + ", deep_link_value=" + deepLinkValue + "}";
    }
}
