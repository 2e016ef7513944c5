/*
 * Base React Native view for one ad, holding its own AdOptions, a token per request and the
 * placement it last loaded. Props write into the options. After an update, onPropertiesChanged
 * calls getNext only when the placement changed, which tears down the old request and issues a new
 * token. Events go to JavaScript through RCTEventEmitter under this view's id, tagged with
 * network, event, type and placement.
 */
package com.solravel.ads;

import android.util.Log;
import android.widget.RelativeLayout;

import com.solravel.util.Utils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import javax.annotation.Nullable;

@SuppressWarnings("WeakerAccess")
public abstract class AdView extends RelativeLayout implements AdProduct {

    private static final String TAG = "AdView";
    private AdViewManager mAdViewManager;
    private String mToken;
    /**
     * The placement seen before the latest setPlacement call; onPropertiesChanged compares against
     * it to decide whether to reload.
     */
    private String mPreviousPlacement;
    private AdOptions mAdOptions;

    public AdView(ThemedReactContext context, AdViewManager adViewManager) {
        super(context);
        mAdViewManager = adViewManager;
        mAdOptions = new AdOptions();
    }

    protected ReactApplicationContext getReactApplicationContext() {
        return mAdViewManager.getReactApplicationContext();
    }

    protected AdViewManager getAdViewManager() {
        return mAdViewManager;
    }

    public void setPlacement(String placementId) {
        // Recording the old value first lets a repeated placement be detected: setting "a" twice
        // leaves both previous and current as "a", so no reload follows.
        mPreviousPlacement = getOptions().getPlacement();
        getOptions().putString(AdOptions.OPT_PLACEMENT_ID, placementId);
    }

    public void setShowTestAds(Boolean showTestAds) {
        getOptions().putBoolean(AdOptions.OPT_SHOW_TEST_ADS, showTestAds);
    }

    public void setKeywords(String keywords) {
        getOptions().putString(AdOptions.TARGETING_KEYWORDS, keywords);
    }

    public AdOptions getOptions() {
        return mAdOptions;
    }

    public String getToken() {
        return mToken;
    }

    protected String resolvePlacement() {
        String placement = mAdOptions.getPlacement();
        // In test mode the product's test placement replaces the configured one, even when a
        // placement was set.
        if (mAdOptions.isTesting()) {
            placement = getTestPlacement();
        }
        if (placement == null) {
            Log.w(TAG, "Resolved placement id was null");
        }
        return placement;
    }

    protected void fireDirectEvent(String eventName, @Nullable WritableMap eventData) {
        WritableMap params = new WritableNativeMap();
        params.putString("adNetwork", getProductShortName());
        params.putString("adEvent", eventName);
        params.putString("adType", getAdType());
        // The placement is resolved again for every event, so a change to the placement or the
        // test flag shows up in later events.
        params.putString("adPlacement", resolvePlacement());
        // eventData may be null, and the payload then carries a null data entry.
        params.putMap("data", eventData);

        ReactApplicationContext reactContext = getReactApplicationContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                eventName,
                params
        );
    }

    protected void fireDirectEvent(String eventName) {
        fireDirectEvent(eventName, null);
    }

    protected void fireDirectErrorEvent(String eventName, String error) {
        // Error events without an explicit code carry errorCode 0.
        fireDirectErrorEvent(eventName, 0, error);
    }

    protected void fireDirectErrorEvent(String eventName, int code, String error) {
        WritableMap eventData = new WritableNativeMap();
        eventData.putInt("errorCode", code);
        eventData.putString("error", error);
        fireDirectEvent(eventName, eventData);
    }

    public void onPropertiesChanged() {
        String placementId = getOptions().getPlacement();
        // Having no placement at all is an error; the manager's setPlacement ignores empty
        // strings, so a view that only ever received empty placements fails here.
        if (placementId == null) {
            throw new IllegalArgumentException(String.format("Placement not set in %s.", getClass().getSimpleName()));
        } else if (!placementId.equals(mPreviousPlacement)) {
            mPreviousPlacement = placementId;
            getNext();
        }
    }

    public void getNext() {
        tearDown();
        // Each request gets its own token; tearDown has already cleared the previous one.
        mToken = Utils.genAlphaNum(10);
    }

    public void visibilityChanged(boolean isVisible) {
        Log.i(TAG, "visibilityChanged for " + getClass().getSimpleName() + " changed to " + isVisible);
    }

    public void abortRequest () {
        Log.i(TAG, "abortRequest not supported by " + getClass().getSimpleName());
    }

    public void fireDefaultAction () {
        Log.i(TAG, "fireDefaultAction not supported by " + getClass().getSimpleName());

    }

    public void tearDown() {
        // The abort comes before the token is dropped; here abortRequest only logs unless a
        // subclass overrides it.
        abortRequest();
        mToken = null;
    }
}
