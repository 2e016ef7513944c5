/*
 * Shared base for React Native bridge modules that report survey activity to JavaScript. A
 * subclass supplies its product short name through getProductShortName. That name is exported to
 * JavaScript as the SURVEY_PRODUCT constant and stamped on every event. Events go out through
 * sendSurveyEvent or sendSurveyErrorEvent, which build a payload naming the event and the product
 * and hand it, with any extras, to the inherited sendEvent. Targeting info is a single ReadableMap
 * kept between setTargeting and getTargetingInfo, and it stays null until setTargeting is called.
 */
package com.solravel.surveys;

import android.util.Log;

import com.solravel.AffinityBaseModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

abstract public class SurveyModule extends AffinityBaseModule {

    private static final String TAG = "SurveyModule";
    /**
     * Holds the very map passed to setTargeting, not a copy; each later call replaces it, and null
     * is accepted.
     */
    private ReadableMap mTargetingInfo;

    public SurveyModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        // A new map is built on every call, and the product name is asked of the subclass each
        // time.
        Map<String,Object> map = new HashMap<>();
        map.put("SURVEY_PRODUCT", getProductShortName());
        return map;
    }

    public ReadableMap getTargetingInfo() {
        return mTargetingInfo;
    }

    public void setTargeting(ReadableMap param) {
        mTargetingInfo = param;
    }

    /******************************************************** Event Names *******************************************************/

    public static final String EVENT_SURVEY_ATTEMPTED     = "onSurveyAttempted";
    /**
     * Each constant's value serves both as the emitted event name and as the surveyEvent field
     * inside the payload.
     */
    public static final String EVENT_SURVEY_CANCELLED     = "onSurveyCancelled";
    public static final String EVENT_SURVEY_COMPLETED     = "onSurveyCompleted";
    public static final String EVENT_SURVEY_STARTED       = "onSurveyStarted";
    public static final String EVENT_SURVEY_READY         = "onSurveyReady";
    public static final String EVENT_SURVEY_DISMISSED     = "onSurveyDismissed";
    public static final String EVENT_SURVEY_ERROR         = "onSurveyError";
    public static final String EVENT_SURVEY_REWARDED      = "onSurveyRewarded";
    public static final String EVENT_SURVEY_RECEIVED      = "onSurveyReceived";
    public static final String EVENT_SURVEY_SKIPPED       = "onSurveySkipped";
    public static final String EVENT_SURVEY_NOTREADY      = "onSurveyNotReady";


    /********************************************************* Abstract Methods ***********************************************/

    protected abstract String getProductShortName();


    /********************************************************** Publics *******************************************************/

    protected boolean mDidInitialize = false;

    public String getMediatorShortName() {
        return "engage";
    }


    /********************************************************** Protected Methods **********************************************/

    protected void sendSurveyEvent( String eventName ) {
        // Passes null extras, so only the surveyEvent and surveyProduct fields go out.
        sendSurveyEvent( eventName, null );
    }

    protected void sendSurveyEvent( String eventName, @Nullable WritableMap extras) {
        WritableNativeMap mediationEvent = new WritableNativeMap();
        mediationEvent.putString("surveyEvent", eventName);
        mediationEvent.putString("surveyProduct", getProductShortName());
        // Extras are passed beside the payload as a separate argument rather than merged into it
        // here.
        sendEvent( eventName, mediationEvent, extras );
        Log.d(TAG, eventName);
    }

    protected void sendSurveyErrorEvent( String eventName, int status, String error ) {
        WritableNativeMap mediationEvent = new WritableNativeMap();
        mediationEvent.putString("surveyEvent", eventName);
        mediationEvent.putString("surveyProduct", getProductShortName());
        // Carries the same two fields as sendSurveyEvent plus errorCode and error; error events
        // never carry extras.
        mediationEvent.putInt("errorCode", status);
        mediationEvent.putString("error", error);
        sendEvent( eventName, mediationEvent, null );
        Log.d(TAG, eventName);
    }
}
