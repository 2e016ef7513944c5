/*
 * Tries a queue of ad units in order, preloading one at a time. loadAd starts the run once.
 * loadNext polls the next unit, attaches a preload listener and preloads it. An error or no-fill
 * moves on to the next unit. onFailedToLoad is reported once nothing is left to try, and a
 * successful preload reports that unit through onLoaded.
 */
package com.calsavex.ads;

import androidx.annotation.NonNull;

import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.listeners.AdLoadListener;

import java.util.LinkedList;
import java.util.Queue;

public class AdProvider {

    public static final String TAG = "AdProvider";
    private boolean started = false;
    /**
     * The constructor's list is used directly and polling removes from it. getNumberOfAds
     * therefore counts units not yet tried: with 3 ads, after the first one loads it returns 2.
     */
    private Queue<AdUnit> adQueue;

    private AdLoadListener listener;

    private AdUnit currentAd;

    public AdProvider(LinkedList<AdUnit> ads) {
        adQueue = ads;
    }

    public void setAdLoadListener(@NonNull AdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Called again from the preload callbacks, so each failed unit hands control to the next one
     * until the queue is empty.
     */
    private void loadNext() {
        currentAd = adQueue.poll();

        if (currentAd != null) {
            currentAd.addPreloadListener(new AdUnit.OnPreloadListener() {
                @Override
                public void onError() {
                    if (adQueue.isEmpty()) {
                        if (listener != null) {
                            listener.onFailedToLoad();
                        }
                    } else {
                        loadNext();
                    }
                }

                @Override
                public void onNoFill() {
                    if (adQueue.isEmpty()) {
                        if (listener != null) {
                            listener.onFailedToLoad();
                        }
                    } else {
                        loadNext();
                    }
                }

                @Override
                public void onLoaded() {
                    if (listener != null) {
                        // currentAd is still the unit being preloaded here, because the next poll
                        // happens only after an error or no-fill.
                        listener.onLoaded(currentAd);
                    }
                }
            });
            try {
                currentAd.preload();
            } catch (DioSdkInternalException e) {
                if (listener != null) {
                    listener.onFailedToLoad();
                }
            }
        } else if (listener != null) {
            listener.onFailedToLoad();
        }
    }

    /**
     * Instructs the provider to start loading the first ad in the queue
     * @throws DioSdkException if called more than once
     */
    public void loadAd() throws DioSdkException {
        if (started) {
            throw new DioSdkException("Loading an AdProvider more than once is not allowed");
        }
        started = true;
        loadNext();
    }

    public AdUnit getAd() {
        return currentAd;
    }

    public int getNumberOfAds() {
        return adQueue.size();
    }
}
