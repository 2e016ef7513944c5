/*
 * Contract for banner ads that hand a view to the host, with pixel dimensions.
 */
package com.calsavex.ads.ads.supers;

import android.view.View;

import com.calsavex.ads.exceptions.AdViewException;

public interface BannerAdInterface {
    View getView() throws AdViewException;

    int getHeight();

    int getWidth();
}
