/*
 * Callback contract for the engagement page's events. GenericM2MWebViewClientListener gives every
 * method an empty body, and the web view's removal and unload listeners override
 * removeM2MWebViewActivity and onError to learn when the page is gone.
 */
package com.nortafen.m2m.internal.webview;

import android.content.Intent;

import com.nortafen.m2m.internal.data.M2MError;

/**
 * Events of the M2M web view, called by M2MWebViewClient by name on the main thread.
 */
public interface M2MWebViewClientListener {

    void loadFinished(M2MWebView webView);

    void onPageLoadFinished(M2MWebView webView);

    void preloadCompleted(M2MWebView webView);

    void show(M2MWebView webView);

    void showPendingAd(M2MWebView webView);

    void beginUnload(M2MWebView webView);

    void removeM2MWebViewActivity(M2MWebView webView);

    void dismissSuccess(M2MWebView webView);

    void rangeBeacons(M2MWebView webView);

    void fireIntent(M2MWebView webView, Intent intent);

    void willSendRequestWithUrl(M2MWebView webView, String url);

    void logRequestUrl(M2MWebView webView, String url);

    /**
     * The error comes first here, unlike the other events, where the view leads.
     */
    void onError(M2MError error, M2MWebView webView);
}
