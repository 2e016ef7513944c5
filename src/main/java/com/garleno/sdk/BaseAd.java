/*
 * Holds the callback contract through which an ad view tells its ad that it closed, failed, was
 * skipped or needs a different orientation.
 */
package com.garleno.sdk;

import com.garleno.sdk.ui.views.IAdView;

/**
 * Base of the SDK's ads; an ad follows its view's state through an AdStateListener.
 */
public class BaseAd {

    /**
     * The views shown here call onAdClosed when they finish, onAdError when the player fails and
     * onAdSkipped on Skip or back.
     */
    public interface AdStateListener {
        void onAdClosed(IAdView adView);

        void onAdError(IAdView adView, int errorCode, Throwable errorThrowable);

        void onAdSkipped(IAdView adView);

        void requestOrientationChange(int orientation);
    }
}
