/*
 * Keeps at most one custom view inside the panel, laid over the backdrop, and tells an optional
 * listener each time full screen starts or ends. The constructor also installs a WebViewClient on
 * the given web view that runs the load-error Runnable only for main-frame errors. Both listeners
 * may be set at any time, and a null one is skipped.
 */
package com.pollfish.web;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a survey's video full screen over the panel, on the given backdrop, and reports the page
 * failing to load.
 */
public class SurveyChromeClient extends WebChromeClient {

    public interface FullscreenListener {
        void onFullscreenChanged(boolean fullscreen);
    }

    private ViewGroup panel;
    private View backdrop;
    /**
     * Non-null exactly while a custom view is shown; onHideCustomView checks it so that extra
     * calls do nothing.
     */
    private View customView;
    private CustomViewCallback customViewCallback;
    private Runnable onLoadErrorListener;
    private FullscreenListener fullscreenListener;

    public SurveyChromeClient(Activity activity, ViewGroup panel, View backdrop, WebView webView) {
        this.panel = panel;
        this.backdrop = backdrop;
        // Replaces any WebViewClient already set on webView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of sub-resources, such as a missing image, are ignored; only the page
                // itself counts. This override is only called from API 23 on.
                if (request.isForMainFrame() && SurveyChromeClient.this.onLoadErrorListener != null) {
                    SurveyChromeClient.this.onLoadErrorListener.run();
                }
            }
        });
    }

    public void setOnLoadErrorListener(Runnable onLoadErrorListener) {
        this.onLoadErrorListener = onLoadErrorListener;
    }

    public void setFullscreenListener(FullscreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Hides any view already shown first, so a second request never stacks two views or adds
        // the backdrop twice.
        onHideCustomView();
        this.customView = view;
        this.customViewCallback = callback;
        // The backdrop is added first so the full-screen view, added after it, is drawn on top.
        // The backdrop must have no parent at this point, or addView throws.
        this.panel.addView(this.backdrop);
        // -1 is MATCH_PARENT, used for both width and height.
        this.panel.addView(view, new ViewGroup.LayoutParams(-1, -1));
        if (this.fullscreenListener != null) {
            this.fullscreenListener.onFullscreenChanged(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (this.customView == null) {
            return;
        }
        this.panel.removeView(this.customView);
        this.panel.removeView(this.backdrop);
        // Tells the web view the custom view is gone, ending its full-screen mode.
        this.customViewCallback.onCustomViewHidden();
        this.customView = null;
        if (this.fullscreenListener != null) {
            this.fullscreenListener.onFullscreenChanged(false);
        }
    }
}
