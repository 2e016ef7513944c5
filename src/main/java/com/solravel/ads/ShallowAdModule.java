/*
 * Keeps one AdInstance and one status string per placement, and runs fetch, prepare and show
 * through them; __loadInterstitial, __showInterstitial and __createInterstitial do the actual
 * loading and display. A status is "fetching", "loaded", "showing" or "" for idle, and a placement
 * with no entry counts as none of these. Products without preloading skip status tracking: fetch
 * and prepare answer with the instance token at once. Each entry point checks its guards in a
 * fixed order, and the first guard that fails decides the answer.
 */
package com.solravel.ads;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

import javax.annotation.Nullable;

@SuppressWarnings("WeakerAccess")
public abstract class ShallowAdModule extends AdModule {

    private static final String TAG = "ShallowAdModule";
    /**
     * Filled lazily by getInstanceFor; an entry lasts until clear removes it.
     */
    private HashMap<String,AdInstance> mInstanceByPlacement;
    private HashMap<String,String> mStatusByPlacement;

    public ShallowAdModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mInstanceByPlacement = new HashMap<>();
        mStatusByPlacement = new HashMap<>();
    }

    @Override
    protected void fetch(ReadableMap options, Callback onSuccess, Callback onError) {
        String placement = getPlacement(options);
        // Looked up before the null check; a null placement gives a null instance, and the first
        // branch handles that before the instance is used.
        AdInstance interstitialAd = getInstanceFor(placement);
        if (placement == null) {
            onError.invoke("missing placement");
            Log.w(TAG, "Missing placement");
        } else if (!didInitialize()) {
            onError.invoke("warming up");
            Log.w(TAG, "Not initialized");
        } else if (getActivity() == null) {
            onError.invoke("not available");
            Log.w(TAG, "Main Activity is null");
        } else if (!allowsPreloading()) {
            // Without preloading, success is reported with the token and no load starts.
            onSuccess.invoke(interstitialAd.getToken());
        } else if (isShowing(placement)) {
            onError.invoke("is showing");
            Log.w(TAG, "Currently showing");
        } else if (isLoaded(placement)) {
            onSuccess.invoke(interstitialAd.getToken());
        } else if (isFetching(placement) && interstitialAd.onReject != null) {
            // Another fetch still waits for this load; prepare leaves no caller waiting.
            onError.invoke(AdInstance.REJECT_REASON_INPROGRESS);
            Log.w(TAG, "Currently fetching");
        } else {
            // The caller's callbacks are kept on the instance, and the placement is marked
            // fetching before __loadInterstitial is called.
            interstitialAd.onResolve = onSuccess;
            interstitialAd.onReject = onError;
            interstitialAd.request();
            interstitialAd.getEmitter().fireEvent("onAdRequested");
            setIsFetching(placement);
            __loadInterstitial(interstitialAd);
        }
    }

    @Override
    protected void prepare(ReadableMap options, @Nullable Callback callback) {
        String placement = getPlacement(options);
        AdInstance interstitialAd = getInstanceFor(placement);
        // A null placement gives a null instance; it is settled with null before the instance is
        // used.
        if (getActivity() == null) {
            Log.w(TAG, "Main Activity is null");
            fireCallback(callback, (Object)null);
        } else if (interstitialAd == null) {
            Log.w(TAG, "Missing placement");
            fireCallback(callback, (Object)null);
        } else if (!allowsPreloading()) {
            // For products without preloading the token comes back even before initialization,
            // because that check comes later.
            fireCallback(callback, interstitialAd.getToken());
        } else if (!didInitialize()) {
            Log.w(TAG, "Not initialized");
            fireCallback(callback, (Object)null);
        } else if (isLoaded(placement)) {
            fireCallback(callback, (Object)null);
        } else {
            interstitialAd.getEmitter().fireEvent("onAdRequested");
            try {
                setIsFetching(placement);
                __loadInterstitial(interstitialAd);
                fireCallback(callback, interstitialAd.getToken());
            } catch (Exception e) {
                // If starting the load throws, the status goes back to idle so the placement is
                // not left marked as fetching.
                setIsIdle(placement);
                fireCallback(callback, (Object)null);
                Log.e(TAG, "Failed to start load", e);
            }
        }
    }

    @Override
    protected void show(ReadableMap options, @Nullable Callback callback) {
        final String placement = getPlacement(options);
        if (placement == null) {
            Log.w(TAG, "Missing placement");
            fireCallback(callback, (Object)null);
            return;
        }
        AdOptions adOptions = getOptions(placement);
        // Overrides from the call are merged into this placement's options before the instance is
        // created, so __createInterstitial sees them.
        adOptions.applyOverrides(options);
        AdInstance ad = __createInterstitial(placement, adOptions);
        if (ad == null) {
            // getInstanceFor never returns null for a non-null placement, because it falls back to
            // a new FlexInterstitialAd.
            ad = getInstanceFor(placement);
        }
        if (getActivity() == null) {
            Log.w(TAG, "Main Activity is null");
            fireCallback(callback, (Object)null);
        } else if (!didInitialize()) {
            Log.w(TAG, "Not initialized");
            fireCallback(callback, (Object)null);
        } else if (!allowsPreloading() && __showInterstitial(ad)) {
            ad.onShowDecision = callback;
        } else if (allowsPreloading() && isLoaded(placement) && __showInterstitial(ad)) {
            fireCallback(callback, ad.getToken());
        } else {
            fireCallback(callback, (Object)null);
        }
    }

    @Override
    public void hasAdReady(String placementId, Callback callback) {
        if (!allowsPreloading()) {
            callback.invoke(true);
        } else {
            callback.invoke(isLoaded(placementId));
        }
    }

    public void clear(String placementId) {
        clearInstanceFor(placementId);
    }

    public void reset() {
        // Only placements that have an instance are set idle; a status entry with no instance
        // keeps its value.
        for (String placementId : mInstanceByPlacement.keySet()) {
            setIsIdle(placementId);
        }
    }

    protected AdInstance getAdInstance() {
        ReactApplicationContext context = getReactApplicationContext();
        return new FlexInterstitialAd(context);
    }

    @Nullable
    protected AdInstance getInstanceFor(String placement) {
        if (placement == null) {
            return null;
        }

        if (mInstanceByPlacement.get(placement) == null) {
            // The subclass gets the first chance to build the instance, here with null options; if
            // it returns null, a FlexInterstitialAd is made instead.
            AdInstance ad = __createInterstitial(placement, null);
            if (ad == null) {
                ad = getAdInstance();
            }
            ad.placement = placement;
            ad.placementKey = placement;
            ad.mediator = getMediatorShortName();
            ad.mediationKey = "shared";
            ad.isRewardable = givesRewards();
            mInstanceByPlacement.put(placement, ad);
        }

        return mInstanceByPlacement.get(placement);
    }

    protected void clearInstanceFor(String placement) {
        mInstanceByPlacement.remove(placement);
        mStatusByPlacement.remove(placement);
    }

    protected boolean isFetching(String placement) {
        String status = mStatusByPlacement.get(placement);
        return status != null && status.equals("fetching");
    }

    protected boolean isShowing(String placement) {
        String status = mStatusByPlacement.get(placement);
        return status != null && status.equals("showing");
    }

    protected boolean isLoaded(String placement) {
        String status = mStatusByPlacement.get(placement);
        return status != null && status.equals("loaded");
    }

    protected void setIsFetching(String placement) {
        mStatusByPlacement.put(placement, "fetching");
    }

    protected void setIsShowing(String placement) {
        mStatusByPlacement.put(placement, "showing");
    }

    protected void setIsLoaded(String placement) {
        mStatusByPlacement.put(placement, "loaded");
    }

    protected void setIsIdle(String placement) {
        // The empty string matches none of the status checks, so an idle placement reads as
        // neither fetching, loaded nor showing.
        mStatusByPlacement.put(placement, "");
    }


    /**
     * Plain AdInstance tied to the enclosing module's ad type and product short name, used when
     * __createInterstitial gives nothing.
     */
    public class FlexInterstitialAd extends AdInstance {
        public FlexInterstitialAd(ReactApplicationContext reactContext) {
            super(reactContext, ShallowAdModule.this.getAdType(), ShallowAdModule.this.getProductShortName());
        }
    }
}
