/*
 * Holds the ad request that its log record belongs to.
 */
package com.dorvofen.advertising.internal.adview;

/**
 * The log record kept with one ad request.
 */
public class AdLog {

    private final AdRequest mAdRequest;

    public AdLog(AdRequest adRequest) {
        mAdRequest = adRequest;
    }
}
