/*
 * Empty FrameLayout for banners; the private constructor means one can only be created through the
 * static getBannerAd factory.
 */
package com.dorvofen.advertising;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view that holds a banner ad.
 */
public class PwBannerAdView extends FrameLayout {

    private PwBannerAdView(Context context) {
        super(context);
    }

    public static PwBannerAdView getBannerAd(Context context) {
        return new PwBannerAdView(context);
    }
}
