/*
 * Forwards the page's openBank call and its url to a provider the screen supplies; the provider
 * decides how the url is opened.
 */
package com.ixvenor.grandehb.util;

import android.webkit.JavascriptInterface;

/**
 * The pages' {@code YZH} bridge: opening the bank page outside the app.
 */
public class YZHJavascriptInterface {

    public interface YZHJavaScriptMethodProvider {
        void openBank(String url);
    }

    private final YZHJavaScriptMethodProvider provider;

    public YZHJavascriptInterface(YZHJavaScriptMethodProvider provider) {
        this.provider = provider;
    }

    /**
     * Runs on the WebView's background thread, so the provider receives the call off the UI
     * thread.
     */
    @JavascriptInterface
    public void openBank(String url) {
        provider.openBank(url);
    }
}
