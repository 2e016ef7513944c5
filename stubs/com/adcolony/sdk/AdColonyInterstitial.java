// Stand-in for AdColony's AdColonyInterstitial: a filled ad that shows once on the stand-in ad
// screen, and expires when it is not shown within EXPIRY_MS.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

import stubads.AdScreen;

public class AdColonyInterstitial implements AdScreen.Ad {

    public static final long EXPIRY_MS = 60 * 60 * 1000;

    private final String mZoneId;
    private final AdColonyInterstitialListener mListener;
    private boolean mExpired, mUsed;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        mZoneId = zoneId;
        mListener = listener;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!mUsed) {
                mExpired = true;
                mListener.onExpiring(this);
            }
        }, EXPIRY_MS);
    }

    public boolean isExpired() {
        return mExpired;
    }

    public boolean show() {
        if (mExpired || mUsed) {
            return false;
        }
        mUsed = true;
        AdScreen.show(AdColony.sActivity, "AdColony " + mZoneId, this);
        return true;
    }

    /** Nothing in the app calls it: the ad is used up like a destroyed one. */
    public boolean cancel() {
        mUsed = true;
        return true;
    }

    public boolean destroy() {
        mUsed = true;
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
