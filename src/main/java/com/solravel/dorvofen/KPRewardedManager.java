/*
 * Adapts the Kiip SDK (package me.lorlato) to the ShallowAdModule rewarded-ad framework for React
 * Native. setTargeting must run first: it sets the user id and content listener, and on its first
 * call marks the module initialized and starts a session whose outcome is sent to JS as an event.
 * A show saves a moment named by the placement; a returned Poptart is presented through the main
 * activity's KiipFragment, whose show and dismiss listeners report success, fire events and move
 * the placement between showing and idle. A timer fails any show still undecided after 8000 ms,
 * and earned rewards arrive through onContent.
 */
package com.solravel.dorvofen;

import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.solravel.ads.AdInstance;
import com.solravel.ads.AdOptions;
import com.solravel.ads.ShallowAdModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Map;

import javax.annotation.Nullable;

import me.lorlato.sdk.Kiip;
import me.lorlato.sdk.KiipFragment;
import me.lorlato.sdk.Poptart;

/**
 * Implementing OnContentListener lets setTargeting register this module with Kiip, so reward
 * grants come back to onContent.
 */
public class KPRewardedManager extends ShallowAdModule implements Kiip.OnContentListener{
	private static final String REACT_CLASS = "KPRewardedManagerAndroid";

	private static final String TAG = "KiipRewardedManager";

	public KPRewardedManager(ReactApplicationContext reactContext) {
		super(reactContext);
		// Pairs with setDidInitialize in setTargeting and the didInitialize check in
		// __showInterstitial, so shows are refused until targeting has been set.
		setMustInitialize();
	}

	@Override
	protected AdInstance __createInterstitial(String placement, AdOptions options) {
		return null;
	}

	@Override
	protected void __loadInterstitial(AdInstance interstitialUntyped) {}

	@Override
	protected void __tearDownInterstitial(AdInstance interstitialUntyped) {}


	@Override
	protected boolean __showInterstitial(AdInstance interstitialUntyped) {
		AdInstance interstitial = interstitialUntyped;
		// The placement doubles as the Kiip moment id and as the key for setIsShowing and
		// setIsIdle.
		final String momentId = interstitial.placement;

		// Without a prior setTargeting no session exists, so the show is refused before any SDK
		// call.
		if (!didInitialize()) {
		    String errMsg = "SDK not initialized (to show)";
		    Log.w(TAG, errMsg);
		    return false;
		}

		Log.d(TAG, "showPoptart");
		// The fragment is read now, before the asynchronous callback; if it is null the Poptart is
		// never shown and the 8000 ms check below fails the show.
		KiipFragment kiipFragment = getMainActivity().getKiipFragment();

		// If the SDK is disabled the wrapper returns without ever calling back, leaving the timer
		// as the only thing that resolves the show.
		safedk_Kiip_saveMoment(safedk_Kiip_getInstance(), momentId, new Kiip.Callback() {
			@Override
			public void onFinished(Kiip kiip, Poptart poptart) {
			    Log.d(TAG, "saveMoment onFinished");

		        // A null Poptart means the moment was saved but there is nothing to present, so
		        // the show counts as failed.
		        if (poptart == null) {
		            Log.d(TAG, "Successful moment but no reward to give.");
		            interstitial.showFailed("No reward to give");
		        } else {
		            KiipFragment fragment = kiipFragment;
		            if (fragment != null) {
		                // Success is reported only once the dialog actually appears, so the
		                // timer's showDecisionPending check finds a decision when onShow fires in
		                // time.
		                fragment.setOnShowListener(new DialogInterface.OnShowListener() {
		                    @Override
		                    public void onShow(DialogInterface dialog) {
		                        Log.d(TAG, "showPoptart onShow");
		                        interstitial.showSucceeded();
		                        KPRewardedManager.this.setIsShowing(momentId);
		                        interstitial.getEmitter().fireEvent("onAdPresent");
		                    }
		                });
		            }
		            fragment = kiipFragment;
		            if (fragment != null) {
		                // Dismissal returns the placement to idle, after the dismiss event has
		                // gone out.
		                fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
		                    @Override
		                    public void onDismiss(DialogInterface dialog) {
		                        Log.d(TAG, "showPoptart onDismiss");
		                        interstitial.getEmitter().fireEvent("onAdDismiss");
		                        KPRewardedManager.this.setIsIdle(momentId);
		                    }
		                });
		            }
		            if (fragment != null) {
		                // Both listeners are attached before showPoptart so the first show and
		                // dismiss of this Poptart are caught.
		                fragment.showPoptart(poptart);
		            }
		        }

			}
			@Override
			public void onFailed(Kiip kiip, Exception exception) {
			    Log.w(TAG, "saveMoment onFailed: " + exception.getMessage());
			    interstitial.showFailed(exception.getMessage());
			    KPRewardedManager.this.setIsIdle(momentId);

			}
		});



		(new Handler()).postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        // new Handler() posts to the calling thread's looper; eight seconds later an
		        // instance still undecided (no fragment, SDK disabled, or onShow never fired) is
		        // failed, while a decided one is left as is.
		        if (interstitial.showDecisionPending()) {
		            interstitial.showFailed("Never got onShow callback");
		        }
		    }
		}, 8000);

		// True only means the show was requested; the real outcome reaches the instance later
		// through showSucceeded or showFailed.
		return true;
	}


	/**
	 * Start a Kiip session
	 */
	private void startSession() {
	    Log.d(TAG, "startSession");
	    
	    // The session result is sent as START_SESSION_FAILED or START_SESSION_FINISHED, names JS
	    // learns from the EVENTS constant.
	    safedk_Kiip_startSession(safedk_Kiip_getInstance(), new Kiip.Callback() {
	        @Override public void onFailed(Kiip kiip, Exception exception) {
	            Log.d(TAG, "kiipStartSessionFailed: " + exception);
	            KPRewardedManager.this.sendEvent(START_SESSION_FAILED);
	        }
	        @Override public void onFinished(Kiip kiip, Poptart poptart) {
	            Log.d(TAG, "kiipStartSessionFinished " + "kiip: " + kiip);
	            Log.d(TAG, "kiipStartSessionFinished " + "poptart: " + poptart);
	            KPRewardedManager.this.sendEvent(START_SESSION_FINISHED);
	        }
	    });
	}

	private static final int FAILURE_CHECK_DURATION = 8000;

	private static final String START_SESSION_FAILED = "kiipStartSessionFailed";
	private static final String START_SESSION_FINISHED = "kiipStartSessionFinished";
	private static final String END_SESSION_FAILED = "kiipEndSessionFailed";
	private static final String END_SESSION_FINISHED = "kiipEndSessionFinished";



	private static final String TEST_INTERSTITIAL_ADID = "00000";
	

	/* Kiip.OnContentListener */
    @Override
    public void onContent(String contentId, int quantity, String transactionId, String signature) {
        // Rewards are not tied to a moment id; they go to whatever instance getAdInstance()
        // returns, with quantity passed as amount.
        Log.i(TAG, "onContent: " + contentId + ", " + quantity);
        WritableMap params = new WritableNativeMap();
        params.putString("contentId",contentId);
        params.putString("transactionId",transactionId);
        params.putString("signature",signature);
        params.putInt("amount",quantity);
        getAdInstance().getEmitter().fireEvent("onAdRewarded", params);
    }



	@Override
	public String getTestPlacement() { return TEST_INTERSTITIAL_ADID; }

	@Override
    public Boolean allowsPreloading() {
		// No preloading: each show saves a fresh moment on demand instead of loading ahead.
		return false;
	} //allowPreloading

	@Override
    public Boolean givesRewards() {
		return true;
	} //givesRewards

	@Override
	public String getProductShortName() { return "kiip"; }

	@Override
	public String getAdType() { return "rewarded"; }

	@Override
	public String getMediatorShortName() { return "engage"; }

	@Override
	public String getName() { return REACT_CLASS; }

	@ReactMethod
	public void setup(ReadableMap opts) {
	}



	@Override
	@ReactMethod
	public void setTargeting(ReadableMap opts) {
	    super.setTargeting(opts);

		// The user id is read straight from the targeting options and handed to Kiip on every
		// call.
		String userId = opts.getString("userId");


		safedk_Kiip_setUserId(safedk_Kiip_getInstance(), userId);

		safedk_Kiip_setOnContentListener(safedk_Kiip_getInstance(), this);

		// Only the first setTargeting starts a session; later calls just refresh the user id and
		// listener.
		if (!didInitialize()) {
		    setDidInitialize();
		    this.startSession();
		}

	}


	@Override @ReactMethod public void fetch(ReadableMap options, Callback onError, Callback onSucceeded) { super.fetch(options, onError, onSucceeded); }
	@Override @ReactMethod public void prepare(ReadableMap options, @Nullable Callback onLoaded) { super.prepare(options, onLoaded); }
	@Override @ReactMethod public void show(ReadableMap options, @Nullable Callback onShow) { super.show(options, onShow); }
	@Override @ReactMethod public void hasAdReady(String placement, Callback callback) { super.hasAdReady(placement, callback); }
	@Override @ReactMethod public void clear(String placement) { super.clear(placement); }
	@Override @ReactMethod public void reset() { super.reset(); }


	@Override
	public @Nullable Map<String, Object> getConstants() {
		// The session event names are appended to the base constants under EVENTS so JS can
		// subscribe to them.
		ArrayList<String> events = new ArrayList<String>();
		events.add(START_SESSION_FAILED);
		events.add(START_SESSION_FINISHED);
		events.add(END_SESSION_FAILED);
		events.add(END_SESSION_FINISHED);
		final Map<String, Object> constants = super.getConstants();
		constants.put("EVENTS", events);
		return constants;
	}

	/**
	 * Each safedk_ wrapper logs the call, returns early (null, false or nothing) when DexBridge
	 * reports "me.lorlato" disabled, and otherwise brackets the real Kiip call with StartTimeStats
	 * start and stop measures.
	 */
	public static Kiip safedk_Kiip_getInstance() {
        Logger.d("Kiip|SafeDK: Call> Lme/lorlato/sdk/Kiip;->getInstance()Lme/lorlato/sdk/Kiip;");
        if (!DexBridge.isSDKEnabled("me.lorlato")) return null;
        Kiip result = null;

        StartTimeStats.getInstance().startMeasure("me.lorlato", "Lme/lorlato/sdk/Kiip;->getInstance()Lme/lorlato/sdk/Kiip;");
        result = Kiip.getInstance();
        StartTimeStats.getInstance().stopMeasure("Lme/lorlato/sdk/Kiip;->getInstance()Lme/lorlato/sdk/Kiip;");
        return result;
    }

    public static void safedk_Kiip_saveMoment(Kiip kiip, String s, Kiip.Callback callback) {
        Logger.d("Kiip|SafeDK: Call> Lme/lorlato/sdk/Kiip;->saveMoment(Ljava/lang/String;Lme/lorlato/sdk/Kiip$Callback;)V");
        // The early return comes before kiip is dereferenced, so a null instance from
        // safedk_Kiip_getInstance is harmless here.
        if (!DexBridge.isSDKEnabled("me.lorlato")) return;
        StartTimeStats.getInstance().startMeasure("me.lorlato", "Lme/lorlato/sdk/Kiip;->saveMoment(Ljava/lang/String;Lme/lorlato/sdk/Kiip$Callback;)V");
        kiip.saveMoment(s, callback);
        StartTimeStats.getInstance().stopMeasure("Lme/lorlato/sdk/Kiip;->saveMoment(Ljava/lang/String;Lme/lorlato/sdk/Kiip$Callback;)V");
    }

    public static void safedk_Kiip_setOnContentListener(Kiip kiip, Kiip.OnContentListener onContentListener) {
        Logger.d("Kiip|SafeDK: Call> Lme/lorlato/sdk/Kiip;->setOnContentListener(Lme/lorlato/sdk/Kiip$OnContentListener;)V");
        if (!DexBridge.isSDKEnabled("me.lorlato")) return;
        StartTimeStats.getInstance().startMeasure("me.lorlato", "Lme/lorlato/sdk/Kiip;->setOnContentListener(Lme/lorlato/sdk/Kiip$OnContentListener;)V");
        kiip.setOnContentListener(onContentListener);
        StartTimeStats.getInstance().stopMeasure("Lme/lorlato/sdk/Kiip;->setOnContentListener(Lme/lorlato/sdk/Kiip$OnContentListener;)V");
    }

    public static void safedk_Kiip_setUserId(Kiip kiip, String s) {
        Logger.d("Kiip|SafeDK: Call> Lme/lorlato/sdk/Kiip;->setUserId(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("me.lorlato")) return;
        StartTimeStats.getInstance().startMeasure("me.lorlato", "Lme/lorlato/sdk/Kiip;->setUserId(Ljava/lang/String;)V");
        kiip.setUserId(s);
        StartTimeStats.getInstance().stopMeasure("Lme/lorlato/sdk/Kiip;->setUserId(Ljava/lang/String;)V");
    }

    /**
     * Returns Kiip's startSession result, or false when disabled; startSession() above ignores
     * this value.
     */
    public static boolean safedk_Kiip_startSession(Kiip kiip, Kiip.Callback callback) {
        Logger.d("Kiip|SafeDK: Call> Lme/lorlato/sdk/Kiip;->startSession(Lme/lorlato/sdk/Kiip$Callback;)Z");
        if (!DexBridge.isSDKEnabled("me.lorlato")) return false;
        boolean result = false;

        StartTimeStats.getInstance().startMeasure("me.lorlato", "Lme/lorlato/sdk/Kiip;->startSession(Lme/lorlato/sdk/Kiip$Callback;)Z");
        result = kiip.startSession(callback);
        StartTimeStats.getInstance().stopMeasure("Lme/lorlato/sdk/Kiip;->startSession(Lme/lorlato/sdk/Kiip$Callback;)Z");
        return result;
    }
}
