/*
 * Base for served ads: subclasses fill the fields from the server data and implement preload and
 * view creation. showAd launches DioActivity with this ad's placement and request ids. The
 * activity uses those ids to reach this same object through Controller and render it, so both ids
 * must be set before showAd. Subclasses set the load, impression and render flags, which the
 * getters report.
 */
package com.calsavex.ads.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calsavex.ads.DioActivity;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.listeners.AdEventListener;

import org.json.JSONObject;

/**
 * One ad as served: its data and offering, its load and show state, and the listener told of its
 * events.
 */
public abstract class Ad {
    protected String id;
    protected JSONObject data;
    protected JSONObject offering;
    protected JSONObject params;
    protected String format;
    protected String placementId;
    protected String requestId;
    protected String advertiserName;
    protected String advertiserClickUrl;
    protected boolean loaded;
    protected boolean impressed;
    /**
     * Set by a subclass's render and reported by hasBeenRendered.
     */
    protected boolean beenRendered;
    protected boolean isInterstitial;
    protected boolean isBanner;
    protected boolean isRewardedVideo;
    protected AdEventListener eventListener;

    protected abstract void createAdView(Context context) throws AdViewException;

    public abstract void preload() throws DioSdkInternalException;

    /**
     * Opens the SDK's activity, which finds this ad again through its placement and request ids
     * and renders it.
     */
    public void showAd(Context context) {
        Intent intent = new Intent(context, DioActivity.class);
        intent.putExtra("cmd", "renderAdComponents");
        intent.putExtra("plcId", placementId);
        intent.putExtra("adRequestId", requestId);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.e("com.calsavex.ads.ads", "Failed to show ad: " + e.getLocalizedMessage());
            if (eventListener != null) {
                eventListener.onFailedToShow(this);
            }
        }
    }

    public void setEventListener(AdEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean hasBeenRendered() {
        return beenRendered;
    }
}
