/*
 * Wraps the ad that an IAdView gets through setAdItem.
 */
package com.garleno.sdk.ui.model;

import com.garleno.sdk.net.model.AdItem;

/**
 * What an ad view shows: its ad.
 */
public class AdViewModel {

    /**
     * Views read this through setAdItem and keep the AdItem itself.
     */
    private final AdItem adItem;

    public AdViewModel(AdItem adItem) {
        this.adItem = adItem;
    }

    public AdItem getAdItem() {
        return adItem;
    }
}
