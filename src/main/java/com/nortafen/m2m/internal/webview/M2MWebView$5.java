package com.nortafen.m2m.internal.webview;

/**
 * Calls the page's unload() function through the JavaScript wrapper.
 */
class M2MWebView$5 implements Runnable {

    final M2MWebView webView;

    M2MWebView$5(M2MWebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.javascriptWrapper("unload()");
    }
}
