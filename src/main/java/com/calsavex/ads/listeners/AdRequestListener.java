/*
 * Outcome of an ad request: either a provider or no ads.
 */
package com.calsavex.ads.listeners;

import com.calsavex.ads.AdProvider;

public interface AdRequestListener {
    void onAdReceived(AdProvider adProvider);

    void onNoAds();
}
