/*
 * Turns the base video ad's internal callbacks into calls on one interstitial listener.
 * Construction registers this object as the base class's internal video interaction listener, so
 * base-class events arrive at the overrides here. Close, fail, leave-application, load and cache
 * events go on to the listener when one is set. Reward success and play completion are ignored.
 */
package com.dorvofen.advertising.internal;

import android.content.Context;

import com.dorvofen.advertising.PwAdCacheListener;
import com.dorvofen.advertising.PwAdRequest;
import com.dorvofen.advertising.PwVideoInterstitialAd;
import com.dorvofen.advertising.internal.vast.RVSuccessInfo;
import com.dorvofen.core.PwLog;

public class VideoInterstitialAdImpl extends BaseVideoAdImplement implements BaseVideoAdImplement.OnVideoActionListener {
    private static final String TAG = "VideoAd";

    /**
     * Stays null until setListener is called; every forwarding method checks it, so events that
     * arrive with no listener are dropped.
     */
    private PwVideoInterstitialAd.PwVideoInterstitialAdListener listener = null;

    protected VideoInterstitialAdImpl(Context context) {
        super(context);
        // Registers before any load can start, so video events from the base class reach the
        // forwarding methods below.
        setInternalVideoInteractionListener(this);
        canCloseVideo(true);
        setRequestType("16");
    }

    @Deprecated
    protected VideoInterstitialAdImpl(Context context, PwAdRequest adRequest) {
        super(context);
        // Throws only after the base constructor has already run; unlike the other constructor,
        // this one sets the context and request directly and never calls canCloseVideo.
        if(adRequest == null) {
            throw new NullPointerException("Ad request cannot be null");
        }
        setContext(context);
        this.adRequest = adRequest;
        setInternalVideoInteractionListener(this);
        setRequestType("16");
    }

    public PwVideoInterstitialAd.PwVideoInterstitialAdListener getListener() {
        return listener;
    }

    public void setListener(PwVideoInterstitialAd.PwVideoInterstitialAdListener listener) {
        PwLog.d(TAG, "Setting listener: " + listener);
        this.listener = listener;
    }

    @Override
    protected void setCacheListener(PwAdCacheListener listener) {
        PwLog.d(TAG, "Setting cache listener: " + listener);
        super.setCacheListener(listener);
    }

    @Override
    public void rvSuccess(RVSuccessInfo info) {
        // Intentional no-op.
    }

    @Override
    public void videoClose() {
        if(listener != null) {
            PwLog.d(TAG, "Invoking videoInterstitialDidClose on listener " + listener);
            // The cast needs the runtime object to also be a PwVideoInterstitialAd, or it throws
            // ClassCastException; the other forwarders use the same cast.
            listener.videoInterstitialDidClose((PwVideoInterstitialAd) this);
        }
    }

    @Override
    public void videoFail(String cause) {
        if(listener != null) {
            PwLog.d(TAG, "Invoking videoInterstitialDidFail on listener " + listener + ", cause: " + cause);
            listener.videoInterstitialDidFail((PwVideoInterstitialAd) this, cause);
        }
    }

    @Override
    public void videoActionWillLeaveApplication() {
        if(listener != null) {
            PwLog.d(TAG, "Invoking videoInterstitialActionWillLeaveApplication on listener " + listener);
            listener.videoInterstitialActionWillLeaveApplication((PwVideoInterstitialAd) this);
        }
    }

    @Override
    public void videoLoaded() {
        if(listener != null) {
            PwLog.d(TAG, "Invoking videoInterstitialDidLoad on listener " + listener);
            listener.videoInterstitialDidLoad((PwVideoInterstitialAd) this);
        }
    }

    @Override
    public void videoPlayCompleted() {
        // Intentional no-op.
    }

    @Override
    public void onCacheCompleted_Internal() {
        if (listener != null) {
            PwLog.d(TAG, "Invoking onCacheCompleted on listener " + listener);
            listener.onCacheCompleted((PwVideoInterstitialAd) this);
        }
    }

    @Override
    public void onCacheProgress_Internal(int percentage) {
        if (listener != null) {
            listener.onCacheProgress((PwVideoInterstitialAd) this, percentage);
        }
    }
}
