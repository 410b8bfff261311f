package com.belrevex.overseas.sdk.activity;

import android.os.Bundle;

/**
 * A pay channel's web purchase page, the "purchaseUrl" extra. It is started for request 1000 and
 * answers 1002 when closed: the page is done, and the payment's outcome comes from the server.
 */
public class WebViewPurchaseActitivy extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(1002);
    }

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("purchaseUrl");
    }
}
