/*
 * Callbacks raised while an ad is displayed, each given the Ad concerned.
 */
package com.calsavex.ads.listeners;

import com.calsavex.ads.ads.Ad;

public interface AdEventListener {
    void onShown(Ad ad);

    void onFailedToShow(Ad ad);

    void onClicked(Ad ad);

    void onAdCompleted(Ad ad);

    void onClosed(Ad ad);
}
