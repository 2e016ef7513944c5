// Stand-in for Audience Network's NativeAd: loads on request (filled while online, else a network
// error); a view registered for interaction logs the impression once shown and reports its clicks.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import stubads.AdScreen;

public class NativeAd implements Ad {

    private final Context mContext;
    final String mPlacementId;
    private NativeAdListener mListener;
    private boolean mDestroyed;

    public NativeAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDestroyed) {
                return;
            }
            if (AdScreen.isOnline(mContext)) {
                mListener.onAdLoaded(this);
                mListener.onMediaDownloaded(this);
            } else {
                mListener.onError(this, AdError.NETWORK_ERROR);
            }
        });
    }

    public void registerViewForInteraction(View view) {
        view.setOnClickListener(v -> {
            if (!mDestroyed) {
                mListener.onAdClicked(this);
            }
        });
        // Logs the impression on the view's next loop pass, visible or not, unlike Audience
        // Network, which waits until the ad view is visible.
        view.post(() -> {
            if (!mDestroyed) {
                mListener.onLoggingImpression(this);
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
    }
}
