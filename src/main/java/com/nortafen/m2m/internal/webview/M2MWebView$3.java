package com.nortafen.m2m.internal.webview;

import com.nortafen.m2m.internal.data.M2MError;

/**
 * One-shot listener: on removal or error it unregisters itself and then runs onComplete, if one
 * was given.
 */
class M2MWebView$3 extends GenericM2MWebViewClientListener {

    final M2MWebView webView;
    final Runnable onComplete;

    M2MWebView$3(M2MWebView webView, Runnable onComplete) {
        this.webView = webView;
        this.onComplete = onComplete;
    }

    @Override
    public void removeM2MWebViewActivity(M2MWebView webview) {
        if (webview.getWebViewClient_2() != null)
            webview.getWebViewClient_2().removeListener(this);
        if (onComplete != null)
            onComplete.run();
    }

    @Override
    public void onError(M2MError error, M2MWebView m2mWebView) {
        if (m2mWebView.getWebViewClient_2() != null)
            m2mWebView.getWebViewClient_2().removeListener(this);
        if (onComplete != null)
            onComplete.run();
    }
}
