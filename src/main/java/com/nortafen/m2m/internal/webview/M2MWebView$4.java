package com.nortafen.m2m.internal.webview;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Unregisters once from the current instance's client; the shared flag stops repeat handling.
 */
class M2MWebView$4 extends GenericM2MWebViewClientListener {

    final M2MWebView webView;
    final AtomicBoolean unloaded;

    M2MWebView$4(M2MWebView webView, AtomicBoolean unloaded) {
        this.webView = webView;
        this.unloaded = unloaded;
    }

    @Override
    public void removeM2MWebViewActivity(M2MWebView webview) {
        if (!unloaded.get()) {
            unloaded.set(true);
            if ((M2MWebView.currentInstance != null) && (M2MWebView.currentInstance.getWebViewClient_2() != null))
                M2MWebView.currentInstance.getWebViewClient_2().removeListener(this);
        }
    }
}
