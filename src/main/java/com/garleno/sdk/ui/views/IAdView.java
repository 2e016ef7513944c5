/*
 * Sets the contract the SDK's ad views follow. The host sets the state listener and the ad model,
 * then calls loadAd, then show, passes on its lifecycle and back presses, and adds getView to its
 * layout.
 */
package com.garleno.sdk.ui.views;

import android.view.View;

import com.garleno.sdk.BaseAd;
import com.garleno.sdk.ads.AdListener;
import com.garleno.sdk.logic.IAdEventListener;
import com.garleno.sdk.logic.IAssetResolver;
import com.garleno.sdk.ui.model.AdViewModel;

/**
 * A view that shows an ad and reports its state to an AdStateListener.
 */
public interface IAdView {
    /**
     * Implementations report close, error and skip through this listener, so it must be set before
     * loadAd.
     */
    void setStateListener(BaseAd.AdStateListener stateListener);

    void setDeviceId(String deviceId);

    void setInternalEventListener(IAdEventListener eventListener);

    void setListener(AdListener listener);

    /**
     * Must come before loadAd, which reads the ad from it.
     */
    void setAdItem(AdViewModel adViewModel);

    void setAssetResolver(IAssetResolver assetResolver);

    /**
     * May finish asynchronously. VideoAdView only starts preparing here.
     */
    void loadAd();

    void show();

    void onStart();

    void onPause();

    void onResume();

    /**
     * Lets the view treat the host's back press as closing or skipping.
     */
    void onHostBackPressed();

    /**
     * The Android view to attach. Both implementations return themselves.
     */
    View getView();
}
