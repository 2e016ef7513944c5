package com.nortafen.m2m.internal.webview;

import android.content.Context;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.nortafen.m2m.internal.log.Log;

/**
 * Chrome client that logs console output and progress, and serves pop-up windows.
 */
final class M2MWebView$2 extends WebChromeClient {
    final Context context;
    private String TAG = "inmarket.M2MWebView$WebChromeClient";

    M2MWebView$2(Context context) {
        this.context = context;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d(TAG, "onConsoleMessage() - console: " + consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
        // Returning true marks the console message as handled.
        return true;
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        Log.d(TAG, "onProgressChanged() - url " + webView.getUrl() + ", current progress: " + progress + "%");
    }

    /**
     * Adds a child WebView and hands it back via the transport, so the pop-up loads inside the
     * current view.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Log.d(TAG, "onCreateWindow() - spawning new webview");
        WebView newWebView = new WebView(context);
        if (newWebView != null) {
            view.addView(newWebView);
        }
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }
}
