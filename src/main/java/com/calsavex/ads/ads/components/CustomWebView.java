/*
 * Shows ad markup in a web view with JavaScript on, and keeps all navigation out of it: every link
 * the page follows goes to the click listener instead. When a page finishes loading, the view sets
 * up the MRAID environment once if MRAID is on, then tells the page-finished listeners.
 * enableMraid must come before loadMarkup, because loadMarkup adds the bridge script only when an
 * MRAID ad is set.
 */
package com.calsavex.ads.ads.components;

import android.content.Context;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calsavex.ads.ads.tools.Utils;
import com.safedk.android.internal.partials.DisplayioNetworkBridge;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * WebView for ad markup: links the page opens go to the click listener, page loads are reported,
 * and with MRAID on the page gets the controller bridge.
 */
public class CustomWebView extends WebView {

    public interface ExternalUrlClickListener {
        void onExternalUrlClick(String url);
    }

    public interface PageFinishedListener {
        void onPageFinished();
    }

    private ExternalUrlClickListener externalUrlClickListener;
    private ArrayList<PageFinishedListener> pageFinishedListeners = new ArrayList<>();
    private MraidAdController.MraidAd mraidAd;

    public CustomWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (externalUrlClickListener != null) {
                    externalUrlClickListener.onExternalUrlClick(url);
                }
                // Returning true means the web view never loads the URL itself; with no listener
                // set, the click is dropped.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DisplayioNetworkBridge.webViewOnPageFinished(view, url);
                // The flag makes this setup run once, not again on later page loads in the same
                // view.
                if (mraidAd != null && !mraidAd.isMraidEnvObjectCreated()) {
                    mraidAd.createMraidEnvObject();
                    mraidAd.setMraidEnvObjectCreated(true);
                }
                // Iterates over a copy so a listener can add listeners while being called without
                // causing a ConcurrentModificationException.
                for (PageFinishedListener listener : new ArrayList<>(pageFinishedListeners)) {
                    listener.onPageFinished();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (mraidAd != null) {
                    mraidAd.logSslError(String.valueOf(error.getPrimaryError()), error.getUrl());
                }
                // The load is cancelled on every certificate error; MRAID ads log it first.
                handler.cancel();
            }
        });
    }

    public void setExternalUrlClickListener(ExternalUrlClickListener listener) {
        this.externalUrlClickListener = listener;
    }

    public void addPageFinishedListener(PageFinishedListener listener) {
        pageFinishedListeners.add(listener);
    }

    /**
     * The page reaches the ad through the "mraidBridge" interface; the bridge script defines
     * mraid and mraidController on top of it.
     */
    public void enableMraid(MraidAdController.MraidAd ad) {
        this.mraidAd = ad;
        // Must be added before the markup is loaded, since a JavaScript interface is visible only
        // to pages loaded after it is added.
        addJavascriptInterface(new MraidAdController(new Handler(Looper.getMainLooper()), ad), "mraidBridge");
    }

    /**
     * Loads the markup with the OM script and, for MRAID ads, the bridge script put in front.
     */
    public void loadMarkup(String html) {
        String markup = OmController.getInstance().injectScriptContentIntoHtml(html);
        if (mraidAd != null) {
            String bridge = Utils.getStringFromStream(CustomWebView.class.getResourceAsStream("/scripts/mraid-bridge.js"), Charset.forName("UTF-8"));
            // The bridge script goes first so that mraid exists before the ad's own scripts run.
            markup = "<script>" + bridge + "</script>" + markup;
        }
        // Loads the markup from a string, with null base and history URLs, rather than fetching
        // it.
        DisplayioNetworkBridge.webviewLoadDataWithBaseURL(this, null, markup, "text/html", "utf-8", null);
    }
}
