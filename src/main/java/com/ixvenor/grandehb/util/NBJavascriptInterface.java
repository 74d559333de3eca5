/*
 * Passes calls from page JavaScript straight on to a provider the screen supplies; only the
 * methods marked JavascriptInterface can be reached from the page.
 */
package com.ixvenor.grandehb.util;

import android.webkit.JavascriptInterface;

/**
 * The pages' {@code webview} bridge: picking a photo and sharing.
 */
public class NBJavascriptInterface {

    public interface NBJavaScriptMethodProvider {
        void choosePhoto();

        void showShare(String title, String imageUrl, String url);
    }

    private final NBJavaScriptMethodProvider provider;

    public NBJavascriptInterface(NBJavaScriptMethodProvider provider) {
        this.provider = provider;
    }

    /**
     * The WebView calls bridge methods on its own background thread, so the provider receives this
     * call off the UI thread and must switch threads before touching views.
     */
    @JavascriptInterface
    public void getPic() {
        provider.choosePhoto();
    }

    @JavascriptInterface
    public void shareContent(String title, String imageUrl, String url) {
        provider.showShare(title, imageUrl, url);
    }
}
