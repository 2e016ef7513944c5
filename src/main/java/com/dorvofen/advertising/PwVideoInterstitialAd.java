package com.dorvofen.advertising;

import android.content.Context;

import com.dorvofen.advertising.internal.AdRequestImpl;
import com.dorvofen.advertising.internal.VideoInterstitialAdImpl;

import java.util.List;

/**
 * Public video interstitial. Request settings and placement type are kept on the inherited
 * adRequest.
 */
public class PwVideoInterstitialAd extends VideoInterstitialAdImpl {

    /**
     * These four strings are the only values setPlacementType accepts.
     */
    public static final String TYPE_ALL = "all";
    public static final String TYPE_MID_ROLL = "mid-roll";
    public static final String TYPE_POST_ROLL = "post-roll";
    public static final String TYPE_PRE_ROLL = "pre-roll";
    
    public static interface PwVideoInterstitialAdListener {
        void videoInterstitialDidLoad(PwVideoInterstitialAd videoInterstitial);
        void videoInterstitialDidFail(PwVideoInterstitialAd videoInterstitial, String errorMessage);
        void onCacheProgress(PwVideoInterstitialAd videoInterstitial, int percent);
        void onCacheCompleted(PwVideoInterstitialAd videoInterstitial);
        void videoInterstitialDidClose(PwVideoInterstitialAd videoInterstitial);
        void videoInterstitialActionWillLeaveApplication(PwVideoInterstitialAd videoInterstitial);
    }

    private PwVideoInterstitialAd(Context context) {
        super(context);
    }

    /**
     * For internal use only.<br>
     * Creates an ad request for a video interstitial using a {@link PwAdRequest} you provide.<br>
     * Use this interface if you wish to share one ad request between multiple ad types.
     *
     * @param context Your {@link android.app.Activity}.
     * @param adRequest The {@link PwAdRequest} to use for this ad.
     */
    @Deprecated
    private PwVideoInterstitialAd(Context context, PwAdRequest adRequest) {
        super(context, adRequest);
    }

    /**
     * Package-private entry point that shares a caller-supplied request rather than building a new
     * one.
     */
    static PwVideoInterstitialAd getVideoInterstitialAd(Context context, PwAdRequest adRequest) {
        return new PwVideoInterstitialAd(context, adRequest);
    }

    public static PwVideoInterstitialAd getInstance(Context context, String zone) {
        PwVideoInterstitialAd videoInterstitial = new  PwVideoInterstitialAd(context);
        videoInterstitial.setZone(zone);
        return videoInterstitial;
    }

    // PwAdRequest functions
    @Override
    public String getZone() {
        return super.getZone();
    }

    @Override
    public void setZone(String zone) {
        super.setZone(zone);
    }

    @Override
    public boolean isTestMode() {
        return super.isTestMode();
    }

    @Override
    public void setTestMode(boolean testMode) {
        super.setTestMode(testMode);
    }

    @Override
    public void updateLocation(Double latitude, Double longitude) {
        super.updateLocation(latitude, longitude);
    }

    /**
     * Returns null when no request exists, instead of passing the call to the parent.
     */
    public List<String> getKeywords() {
        if(adRequest != null) {
            return adRequest.getKeywords();
        }
        else {
            return null;
        }
    }

    @Override
    public void setKeywords(List<String> keywords) {
        super.setKeywords(keywords);
    }

    /**
     * Gets this video ad's placement type.
     * @return One of the following placement_type Strings: {@link PwVideoInterstitialAd#TYPE_ALL}, {@link PwVideoInterstitialAd#TYPE_PRE_ROLL}, {@link PwVideoInterstitialAd#TYPE_MID_ROLL}, or {@link PwVideoInterstitialAd#TYPE_POST_ROLL}.
     */
    public String getPlacementType() {
        // Casts to AdRequestImpl, so this assumes adRequest is always that class. Any other
        // PwAdRequest would throw ClassCastException here.
        if(adRequest != null) {
            return ((AdRequestImpl) adRequest).getVideoPlacementType();
        }
        else {
            return null;
        }
    }
    
    /**
     * 
     * @param placementType One of the following placement_type Strings: {@link PwVideoInterstitialAd#TYPE_ALL}, {@link PwVideoInterstitialAd#TYPE_PRE_ROLL}, {@link PwVideoInterstitialAd#TYPE_MID_ROLL}, or {@link PwVideoInterstitialAd#TYPE_POST_ROLL}.
     */
    public void setPlacementType(String placementType) {
        // Compares exact values, so case or spacing differences are rejected, and null also throws
        // because equals(null) is false.
        if(!TYPE_ALL.equals(placementType) && !TYPE_MID_ROLL.equals(placementType) && !TYPE_POST_ROLL.equals(placementType) && !TYPE_PRE_ROLL.equals(placementType)) {
            throw new IllegalArgumentException("setPlacementType: argument must be one of TYPE_ALL, TYPE_PRE_ROLL, TYPE_MID_ROLL, or TYPE_POST_ROLL"); 
        }
        super.setVideoPlacementType(placementType);
    }

    @Override
    public PwVideoInterstitialAdListener getListener() {
        return super.getListener();
    }
    
    /**
     * Sets the listener for the interstitial ad request.
     *
     * @param listener The listener for this ad request.
     */
    @Override
    public void setListener(PwVideoInterstitialAdListener listener) {
        super.setListener(listener);
    }

    @Override
    public void setCacheListener(PwAdCacheListener listener) {
        super.setCacheListener(listener);
    }

    @Override
    public boolean isLoaded() {
        return super.isLoaded();
    }

    /**
     * Begins loading an interstitial.<br>
     * 
     * Once an interstitial request has gotten a response from the server, {@link PwVideoInterstitialAdListener#videoInterstitialDidLoad(PwVideoInterstitialAd)}
     * callback will be called.  <br>
     * Otherwise, if request failed, {@link PwVideoInterstitialAdListener#videoInterstitialDidFail(PwVideoInterstitialAd, String)} callback will be called. 
     * 
     */
    @Override
    public void load() {
        super.load();
    }

    @Override
    public void show() {
        super.show();
    }
}
