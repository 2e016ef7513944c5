/*
 * Wraps one native ad. load() builds an AdManager whose callback stores the parsed
 * NativeAdResponse and reports success or failure to the listener. The other methods read that
 * stored answer. Until a load succeeds, adResponse is null: isLoaded is false, getAdData returns
 * null, and trackImpression and click do nothing. cancelLoad reaches a request only after load has
 * created its AdManager.
 */
package com.dorvofen.advertising.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorvofen.advertising.PwAdRequest;
import com.dorvofen.advertising.PwNativeAd;
import com.dorvofen.core.PwLog;

/**
 * Loads one native ad from the ad server; its fields are read from the parsed answer.
 */
public class NativeAdImpl {

    private static final String TAG = "NativeAd";

    /**
     * Built once from the caller's request in the constructor and reused by every load.
     */
    protected NativeAdRequest nativeAdRequest;
    protected NativeAdResponse adResponse;
    private final Context mContext;
    /**
     * May be null, in which case results go unreported; it is read when the answer arrives, so it
     * must be set by then.
     */
    private PwNativeAd.PwNativeAdListener mListener;
    private AdManager mAdManager;

    protected NativeAdImpl(Context context, PwAdRequest adRequest) {
        mContext = context;
        nativeAdRequest = NativeAdRequest.getInstance(adRequest);
    }

    protected String getAdData() {
        return adResponse != null ? adResponse.getRawData() : null;
    }

    /**
     * Calls the ad's impression URLs.
     */
    protected void trackImpression() {
        if (adResponse != null) {
            Utils.trackUrls(adResponse.getImpressionUrls());
        }
    }

    /**
     * Opens the ad's click URL.
     */
    protected void click(Context providedContext) {
        if (adResponse == null || adResponse.getClickUrl() == null) {
            PwLog.w(TAG, "No click URL to open");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adResponse.getClickUrl()));
        // Starting an activity from a non-Activity context, such as the application context, needs
        // a new task.
        if (!(providedContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        providedContext.startActivity(intent);
    }

    protected boolean isLoaded() {
        return adResponse != null;
    }

    protected void load() {
        // Each call replaces mAdManager, so cancelLoad afterwards reaches only the latest request.
        mAdManager = new AdManager(new NativeAdResponse.NativeAdResponseBuilder(), new AdManager.ResultsCallback() {
            @Override
            public void onSuccess(AdResponseBase response) {
                // The cast holds because this AdManager was built with a NativeAdResponseBuilder.
                adResponse = (NativeAdResponse) response;
                if (mListener != null) {
                    mListener.nativeAdDidLoad((PwNativeAd) NativeAdImpl.this);
                }
            }

            @Override
            public void onError(String error) {
                if (mListener != null) {
                    mListener.nativeAdDidFail((PwNativeAd) NativeAdImpl.this, error);
                }
            }
        });
        mAdManager.submitRequest(mContext, nativeAdRequest);
    }

    protected void cancelLoad() {
        if (mAdManager != null) {
            mAdManager.cancelRequest();
        }
    }

    protected void setListener(PwNativeAd.PwNativeAdListener listener) {
        mListener = listener;
    }
}
