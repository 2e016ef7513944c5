// Stand-in for AdColony's AdColonyNativeAdView: once shown it plays its video inline for
// AdScreen.VIDEO_MS; a click opens the full ad on the stand-in ad screen until closed.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.TextView;

import stubads.AdScreen;

public class AdColonyNativeAdView extends TextView implements AdScreen.Ad {

    private final AdColonyNativeAdViewListener mListener;
    private boolean mDestroyed;

    AdColonyNativeAdView(Context context, String zoneId, AdColonyNativeAdViewListener listener, AdColonyAdSize size) {
        super(context);
        mListener = listener;
        setText("AdColony " + zoneId);
        setMinimumWidth(size.mWidth);
        setMinimumHeight(size.mHeight);
        setOnClickListener(v -> {
            if (!mDestroyed) {
                AdScreen.show(context, "AdColony " + zoneId, this);
            }
        });
        postDelayed(() -> {
            if (!mDestroyed) {
                mListener.onNativeVideoFinished(this);
            }
        }, AdScreen.VIDEO_MS);
    }

    public boolean destroy() {
        mDestroyed = true;
        return true;
    }

    @Override
    public void onShown() {
        mListener.onOpened(this);
    }

    @Override
    public void onVideoEnd() {
    }

    @Override
    public void onClosed(boolean watchedToEnd) {
        mListener.onClosed(this);
    }
}
