/*
 * Shows an ad's end card HTML in a JavaScript-enabled WebView with a Close button on top. loadAd
 * injects the OM SDK script into the page before loading it and then starts web view tracking.
 * Close, or the host's back press, ends that tracking and only then reports onAdClosed to the
 * state listener. setStateListener and setAdItem must be called before loadAd and before the view
 * can close. The other setters and lifecycle calls do nothing here.
 */
package com.garleno.sdk.ui.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garleno.sdk.BaseAd;
import com.garleno.sdk.ads.AdListener;
import com.garleno.sdk.logic.IAdEventListener;
import com.garleno.sdk.logic.IAssetResolver;
import com.garleno.sdk.net.model.AdItem;
import com.garleno.sdk.trackers.OmidTracker;
import com.garleno.sdk.ui.model.AdViewModel;

import java.util.Collections;

/**
 * Shows an ad's end card page, with the OM SDK script injected and measured, and a Close button;
 * Close or back closes it through the state listener.
 */
public class CardAdView extends FrameLayout implements IAdView {

    private final WebView webView;
    private BaseAd.AdStateListener stateListener;
    private AdItem adItem;

    public CardAdView(Context context) {
        super(context);
        webView = new WebView(context);
        // JavaScript must be on for both the card page and the injected OM SDK script to run.
        webView.getSettings().setJavaScriptEnabled(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> close());
        // The button is added after the WebView, so it is drawn above the page in the top end
        // corner.
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    @Override
    public void setStateListener(BaseAd.AdStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void setAdItem(AdViewModel adViewModel) {
        // Only the AdItem is kept. It must be set before loadAd and close, which both read it.
        adItem = adViewModel.getAdItem();
    }

    // The card reports to its state listener alone; these are not used by it.
    @Override
    public void setDeviceId(String deviceId) {
    }

    @Override
    public void setInternalEventListener(IAdEventListener eventListener) {
    }

    @Override
    public void setListener(AdListener listener) {
    }

    @Override
    public void setAssetResolver(IAssetResolver assetResolver) {
    }

    @Override
    public void loadAd() {
        // The HTML is put in a StringBuilder so that injectOmsdkScript can edit it in place before
        // it loads. An item with no end card HTML throws here.
        StringBuilder html = new StringBuilder(adItem.getEndCardHtml());
        OmidTracker.getInstance().injectOmsdkScript(getContext(), html, adItem);
        // With no base URL the page loads straight from the string. Relative links in the card are
        // not resolved against any site.
        webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
        // Tracking starts right after the load is requested, with an empty list of views.
        OmidTracker.getInstance().startWebViewTracking(webView, Collections.<View>emptyList(), adItem);
    }

    @Override
    public void show() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    private void close() {
        // Tracking ends before the listener is told, so the session is closed by the time the host
        // removes this view. The listener must already be set.
        OmidTracker.getInstance().endWebViewTracking(getContext(), adItem);
        stateListener.onAdClosed(this);
    }

    @Override
    public void onHostBackPressed() {
        // Back behaves exactly like the Close button.
        close();
    }

    @Override
    public View getView() {
        return this;
    }
}
