// Stand-in for com.appsflyer.AppsFlyerConversionListener (AppsFlyer SDK): receives install attribution.
package com.appsflyer;

import java.util.Map;

/**
 * Told the conversion (install attribution) data once per process start.
 */
public interface AppsFlyerConversionListener {

    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
