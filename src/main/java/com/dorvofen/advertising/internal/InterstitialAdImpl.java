/*
 * One class serves both HTML interstitials and landing pages. isPage checks the request type on
 * every call, and each callback goes to the page or interstitial listener, casting this object to
 * PwLandingPageAd or PwInterstitialAd, so a subclass must implement the type it is used as. load
 * picks a response builder by type and stores the result in mResponse. show uses that response up,
 * opening PwAdActivity with a WebView that shows either the page's URL or HTML, or the ad's
 * wrapped HTML.
 */
package com.dorvofen.advertising.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dorvofen.advertising.PwAdRequest;
import com.dorvofen.advertising.PwInterstitialAd;
import com.dorvofen.advertising.PwLandingPageAd;
import com.dorvofen.advertising.internal.adview.AdRequest;
import com.dorvofen.core.PwLog;

/**
 * Loads an HTML interstitial, or a landing page when the request type is "99", from the ad server
 * and shows it in {@link PwAdActivity}.
 */
public class InterstitialAdImpl {

    private static final String TAG = "InterstitialAd";

    /**
     * Holds the ad request and the location targeting of this ad.
     */
    public static class LegacyInterstitialAd {
        /**
         * Final and shared, so the location setters below change the same request that load later
         * submits.
         */
        private final AdRequest adRequest;

        LegacyInterstitialAd(AdRequest adRequest) {
            this.adRequest = adRequest;
        }

        public AdRequest getAdRequest() {
            return adRequest;
        }

        public void setLatitude(Double latitude) {
            adRequest.setLatitude(latitude);
        }

        public void setLongitude(Double longitude) {
            adRequest.setLongitude(longitude);
        }
    }

    protected final LegacyInterstitialAd legacyInterstitialAd;
    private final Context mContext;
    private PwInterstitialAd.PwInterstitialAdListener mInterstitialListener;
    private PwLandingPageAd.PwPageAdListener mPageListener;
    private AdResponseBase mResponse;

    protected InterstitialAdImpl(Context context, PwAdRequest request) {
        mContext = context;
        AdRequest adRequest = AdRequest.getInstance(request);
        // Every instance starts as an interstitial; it counts as a page only once the request type
        // is changed to the landing-page type, which isPage compares at each call.
        adRequest.setRequestType(AdRequest.REQUEST_TYPE_INTERSTITIAL);
        legacyInterstitialAd = new LegacyInterstitialAd(adRequest);
    }

    protected PwInterstitialAd.PwInterstitialAdListener getInterstitialListener() {
        return mInterstitialListener;
    }

    protected PwLandingPageAd.PwPageAdListener getPageListener() {
        return mPageListener;
    }

    protected void setListener(PwInterstitialAd.PwInterstitialAdListener listener) {
        mInterstitialListener = listener;
    }

    protected void setListener(PwLandingPageAd.PwPageAdListener listener) {
        mPageListener = listener;
    }

    /**
     * Loaded means a response is held, so it is false again as soon as show uses it.
     */
    protected boolean isLoaded() {
        return mResponse != null;
    }

    private boolean isPage() {
        return AdRequest.REQUEST_TYPE_LANDING_PAGE.equals(legacyInterstitialAd.getAdRequest().getRequestType());
    }

    protected void load() {
        // Cleared first, so isLoaded is false while a request is in flight or after it fails.
        mResponse = null;
        // The builder is chosen at load time, so the response class follows the request type in
        // force when load was called.
        AdResponseBase.Builder builder = isPage()
                ? new PageAdResponse.PageAdResponseBuilder() : new AdResponse.AdResponseBuilder();
        new AdManager(builder, new AdManager.ResultsCallback() {
            @Override
            public void onSuccess(AdResponseBase response) {
                mResponse = response;
                if (isPage() && mPageListener != null) {
                    // If the matching listener is null, the response is still stored and can be
                    // shown; only the notification is skipped.
                    mPageListener.pageDidLoad((PwLandingPageAd) InterstitialAdImpl.this);
                } else if (!isPage() && mInterstitialListener != null) {
                    mInterstitialListener.interstitialDidLoad((PwInterstitialAd) InterstitialAdImpl.this);
                }
            }

            @Override
            public void onError(String error) {
                if (isPage() && mPageListener != null) {
                    mPageListener.pageDidFail((PwLandingPageAd) InterstitialAdImpl.this, error);
                } else if (!isPage() && mInterstitialListener != null) {
                    mInterstitialListener.interstitialDidFail((PwInterstitialAd) InterstitialAdImpl.this, error);
                }
            }
        }).submitRequest(mContext, legacyInterstitialAd.getAdRequest());
    }

    /**
     * Shows the loaded ad once; a second show needs a new load.
     */
    protected void show() {
        if (mResponse == null) {
            PwLog.w(TAG, "No ad loaded to show");
            return;
        }
        // Copied into a final local before the field is cleared, so the activity content keeps
        // this response while a new load may begin.
        final AdResponseBase response = mResponse;
        mResponse = null;
        PwAdActivity.show(mContext, new AdActivityContentWrapper() {
            @Override
            public View getContentView(final PwAdActivity parentActivity) {
                WebView webView = new WebView(parentActivity);
                // JavaScript is enabled for the ad's HTML or page content.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Every link the user follows opens in an external viewer, and returning
                        // true keeps the WebView itself from navigating.
                        parentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        if (isPage() && mPageListener != null) {
                            mPageListener.pageActionWillLeaveApplication((PwLandingPageAd) InterstitialAdImpl.this);
                        } else if (!isPage() && mInterstitialListener != null) {
                            mInterstitialListener.interstitialActionWillLeaveApplication((PwInterstitialAd) InterstitialAdImpl.this);
                        }
                        return true;
                    }
                });
                // The content is chosen by the response class, not by isPage.
                if (response instanceof PageAdResponse) {
                    PageAdResponse page = (PageAdResponse) response;
                    Utils.trackUrls(page.getImpressionUrls());
                    // A page URL takes precedence over inline HTML.
                    if (page.getUrl() != null) {
                        webView.loadUrl(page.getUrl());
                    } else {
                        webView.loadDataWithBaseURL(null, page.getHtml(), "text/html", "UTF-8", null);
                    }
                } else {
                    AdResponse ad = (AdResponse) response;
                    // The ad's HTML is wrapped before loading, with its MRAID flag passed through.
                    webView.loadDataWithBaseURL(null, ad.wrapToHTML(parentActivity, ad.isMraid()), "text/html", "UTF-8", null);
                }
                return webView;
            }

            @Override
            public ViewGroup.LayoutParams getContentLayoutParams() {
                return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            @Override
            public void done() {
                // Closing the activity reports the close to whichever listener matches the ad
                // type.
                if (isPage() && mPageListener != null) {
                    mPageListener.pageDidClose((PwLandingPageAd) InterstitialAdImpl.this);
                } else if (!isPage() && mInterstitialListener != null) {
                    mInterstitialListener.interstitialDidClose((PwInterstitialAd) InterstitialAdImpl.this);
                }
            }
        });
    }
}
