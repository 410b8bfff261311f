// Stand-in for com.appsflyer.deeplink.DeepLinkListener (AppsFlyer SDK): receives the deep-link outcome.
package com.appsflyer.deeplink;

/**
 * Told the deep-link outcome on each AppsFlyerLib.start.
 */
public interface DeepLinkListener {

    void onDeepLinking(DeepLinkResult deepLinkResult);
}
