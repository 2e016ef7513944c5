/*
 * Sends ad lifecycle events from native code to the JavaScript side and tags each one with the
 * ad's context. A caller first loads that context through the setters: AdInstance.getEmitter
 * copies an instance's state this way, and AdModule.getGenericEmitter fills in type, mediator,
 * network and placement. The caller then calls fireEvent or fireErrorEvent, and both build a fresh
 * parameter map from the current fields and pass it to the inherited sendEvent. The mEnabled flag
 * gates every send, so disable() silences an emitter without clearing its context.
 */
package com.solravel.ads;

import com.solravel.AffinityBaseModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;

import java.util.Map;

import javax.annotation.Nullable;

public class AdEmitter extends AffinityBaseModule {

    private static final String TAG = "AdEmitter";

    public static final String
        TYPE_INLINE = "inline",
        TYPE_NATIVE = "native",
        TYPE_OFFERWALL = "offerwall",
        TYPE_INTERSTITIAL = "interstitial",
        TYPE_REWARDED_VIDEO = "rewarded",
        TYPE_SURVEY = "survey";

    /**
     * Each event name is also echoed in the payload, because getAdEventParams writes whatever type
     * it is given under the adEvent key.
     */
    public static final String
        EVENT_REQUEST = "onAdRequested",
        EVENT_LOADED = "onAdLoaded",
        EVENT_FAILLOAD = "onAdFailed",
        EVENT_EXPIRED = "onAdAExpired",
        EVENT_PRESENT = "onAdPresent",
        EVENT_WILLPRESENT = "onAdWillPresent",
        EVENT_DISMISS = "onAdDismiss",
        EVENT_WILLDISMISS = "onAdWillDismiss",
        EVENT_CLICK = "onAdClick",
        EVENT_LEAVEAPP = "onAdLeaveApp",
        EVENT_NOTREADY = "onAdNotReady",
        EVENT_FAILSHOW = "onAdFailedShow",
        EVENT_START = "onAdStart",
        EVENT_COMPLETE = "onAdComplete",
        EVENT_CLOSED = "onAdClosed",
        EVENT_REWARD = "onAdRewarded",
        EVENT_ABORT = "onAdAborted",
        EVENT_IMPRESSION = "onAdImpression";

    public static final int
        ERROR_CODE_UNKNOWN = 0;

    /**
     * Key names for the optional reward map handed to fireEvent; nothing in this class reads them.
     */
    public static final String
        REWARD_KEY_CURRENCY = "currencyId",
        REWARD_KEY_CONTENT = "contentId",
        REWARD_KEY_AMOUNT = "amount",
        REWARD_KEY_REMAINING = "remainingViews",
        REWARD_KEY_TRANSACTION = "transactionId",
        REWARD_KEY_SIGNATURE = "signature";

    /**
     * Starts true, so a new emitter sends events until disable() is called.
     */
    private boolean mEnabled = true;

    private boolean mTestMode = false;

    /**
     * Context copied into every event; a field never set stays null.
     */
    private String mActivity,
                   mMediator,
                   mMediationKey,
                   mAdNetwork,
                   mAdType,
                   mAdToken,
                   mPlacementKey,
                   mPlacement;

    public AdEmitter(ReactApplicationContext context) {
        super(context);
    }

    public void disable() {
        mEnabled = false;
    }

    public void enable() {
        mEnabled = true;
    }

    public void setActivity(String arg) {
        mActivity = arg;
    }

    public void setMediator(String arg) {
        mMediator = arg;
    }

    public void setMediationKey(String arg) {
        mMediationKey = arg;
    }

    public void setAdNetwork(String arg) {
        mAdNetwork = arg;
    }

    public void setAdType(String arg) {
        mAdType = arg;
    }

    public void setAdToken(String arg) {
        mAdToken = arg;
    }

    public void setPlacementKey(String arg) {
        mPlacementKey = arg;
    }

    public void setPlacement(String arg) {
        mPlacement = arg;
    }

    public void setTestMode(boolean arg) {
        mTestMode = arg;
    }

    @Override
    public String getName() {
        return "AdEmitterAndroid";
    }

    /**
     * Only these nine events are registered as direct events for views. The other EVENT_
     * constants still go out through sendEvent but have no view registration here.
     */
    public static Map getDirectEventTypeMap() {
        Map map = MapBuilder.of(
            EVENT_REQUEST, MapBuilder.of("registrationName", EVENT_REQUEST),
            EVENT_LOADED, MapBuilder.of("registrationName", EVENT_LOADED),
            EVENT_FAILLOAD, MapBuilder.of("registrationName", EVENT_FAILLOAD),
            EVENT_CLICK, MapBuilder.of("registrationName", EVENT_CLICK),
            EVENT_PRESENT, MapBuilder.of("registrationName", EVENT_PRESENT),
            EVENT_DISMISS, MapBuilder.of("registrationName", EVENT_DISMISS),
            EVENT_LEAVEAPP, MapBuilder.of("registrationName", EVENT_LEAVEAPP)
        );
        // Added with put after the builder call, bringing the map to nine entries with the seven
        // builder pairs.
        map.put(EVENT_COMPLETE, MapBuilder.of("registrationName", EVENT_COMPLETE));
        map.put(EVENT_IMPRESSION, MapBuilder.of("registrationName", EVENT_IMPRESSION));
        return map;
    }

    public void fireEvent(String type) {
        fireEvent(type, null);
    }

    /**
     * While the emitter is disabled, the event is dropped silently. When rewardParams is given, it
     * travels beside the standard parameters as a separate argument to sendEvent rather than being
     * merged into them.
     */
    public void fireEvent(String type, @Nullable WritableMap rewardParams) {
        if (mEnabled) {
            sendEvent(type, getAdEventParams(type), rewardParams);
        }
    }

    public void fireErrorEvent(String type, String error) {
        fireErrorEvent(type, ERROR_CODE_UNKNOWN, error);
    }

    /**
     * The error text and code are added on top of the standard parameters, so error events carry
     * the same context as normal ones. The two-argument form uses ERROR_CODE_UNKNOWN (0).
     */
    public void fireErrorEvent(String type, int code, String error) {
        if (mEnabled) {
            WritableMap params = getAdEventParams(type);
            params.putString("error", error);
            params.putInt("errorCode", code);

            sendEvent(type, params, null);
        }
    }

    /**
     * Builds a new map on each call, so keys that fireErrorEvent adds never leak into later
     * events. adTestMode always goes out as a boolean.
     */
    private WritableMap getAdEventParams(String eventType) {
        WritableMap event = new WritableNativeMap();
        event.putString("adActivity", mActivity);
        event.putString("adMediator", mMediator);
        event.putString("adMediationKey", mMediationKey);
        event.putString("adNetwork", mAdNetwork);
        event.putString("adEvent", eventType);
        event.putString("adType", mAdType);
        event.putString("adPlacementKey", mPlacementKey);
        event.putString("adPlacement", mPlacement);
        event.putString("adToken", mAdToken);
        event.putBoolean("adTestMode", mTestMode);
        return event;
    }
}
