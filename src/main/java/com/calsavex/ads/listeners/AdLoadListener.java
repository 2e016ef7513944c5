/*
 * Load outcome: the loaded Ad on success, no argument on failure.
 */
package com.calsavex.ads.listeners;

import com.calsavex.ads.ads.Ad;

public interface AdLoadListener {
    void onLoaded(Ad ad);

    void onFailedToLoad();
}
