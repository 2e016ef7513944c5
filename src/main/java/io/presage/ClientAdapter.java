/*
 * The two boolean hooks return false by default, so an adapter that overrides nothing neither
 * blocks requests nor overrides URLs.
 */
package io.presage;

import android.webkit.WebView;

/**
 * Listener that the SDK's ad display hands to an MraidWebView for its page, load, request and
 * release events. Every method does nothing until overridden.
 */
public abstract class ClientAdapter {
    /**
     * The view and url are those of the web view that fired the event.
     */
    public void onPageStarted(WebView view, String url) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onLoaded(WebView view) {
    }

    public void onError() {
    }

    public void onReleased() {
    }

    public void onInterceptRequest(WebView view, String url) {
    }

    public boolean shouldBlockRequest(String url) {
        return false;
    }

    public boolean shouldOverrideUrl() {
        return false;
    }
}
