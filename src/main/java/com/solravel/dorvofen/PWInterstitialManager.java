/*
 * Adapts the Dorvofen PwInterstitialAd to the AdModule interstitial framework for React Native,
 * with preloading allowed. __createInterstitial returns a FlexInterstitialAd at once and, on the
 * UI thread, builds and loads the Dorvofen ad with a PWInterstitialListener bound to that
 * instance. The listener turns SDK callbacks into JS events and instance flags, resolving on load
 * and rejecting on failure; failure and close both tear the instance down by dropping its ad.
 * Showing checks the ad's loaded state, then shows it on the UI thread and fires the present event
 * itself.
 */
package com.solravel.dorvofen;

import android.util.Log;

import com.solravel.ads.AdEmitter;
import com.solravel.ads.AdInstance;
import com.solravel.ads.AdModule;
import com.solravel.ads.AdOptions;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.dorvofen.advertising.PwInterstitialAd;

import javax.annotation.Nullable;

public class PWInterstitialManager extends AdModule {
	private static final String REACT_CLASS = "PWInterstitialManagerAndroid";
	private static final String TAG = "DorvofenInterstitialManager";
	private static final String TEST_INTERSTITIAL_ADID = "00000";

	public PWInterstitialManager(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@Override
    public Boolean allowsPreloading() {
		return true;
	} //allowPreloading

	@Override
    public Boolean givesRewards() {
		return false;
	} //givesRewards

	@Override
	public String getTestPlacement() { return TEST_INTERSTITIAL_ADID; }

	@Override
	public String getProductShortName() { return "dorvofen"; }

	@Override
	public String getAdType() { return "interstitial"; }

	@Override
	public String getMediatorShortName() { return "engage"; }

	@Override
	public String getName() {
		return REACT_CLASS;
	}

	@Override @ReactMethod public void setTargeting(ReadableMap options) { super.setTargeting(options); }
	@Override @ReactMethod public void fetch(ReadableMap options, Callback onError, Callback onSucceeded) { super.fetch(options, onError, onSucceeded); }
	@Override @ReactMethod public void prepare(ReadableMap options, @Nullable Callback onLoaded) { super.prepare(options, onLoaded); }
	@Override @ReactMethod public void show(ReadableMap options, @Nullable Callback onShow) { super.show(options, onShow); }
	@Override @ReactMethod public void hasAdReady(String placement, Callback callback) { super.hasAdReady(placement, callback); }
    /**
     * Not an override: JS clear goes to clearQueue for that ad id rather than to the base clear.
     */
    @ReactMethod public void clear(final String adId) { clearQueue(adId); }

    @Override
	protected AdInstance __createInterstitial(final String adId, AdOptions options) {

		ReactApplicationContext reactContext = getReactApplicationContext();
		final FlexInterstitialAd flexAd = new FlexInterstitialAd(reactContext);
		final PWInterstitialListener listener = new PWInterstitialListener(flexAd);

		// The Dorvofen ad is created on the UI thread, so flexAd.ad stays null until that runnable
		// runs, even though the instance is returned at once.
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				flexAd.ad = PwInterstitialAd.getInstance(getActivity(), adId);
				flexAd.ad.setTestMode(false);

				flexAd.ad.setListener(listener);
				flexAd.ad.load();
			}
		});

		// Placement and placementKey are set on the calling thread, before the UI runnable has
		// necessarily created the ad.
		flexAd.placement = adId;
		flexAd.placementKey = options.getString("placementKey");
		return flexAd;
	}

	@Override
	protected void __loadInterstitial(AdInstance interstitial) {} //nop

	@Override
	protected boolean __showInterstitial(AdInstance interstitial) {
		final FlexInterstitialAd flexAd = (FlexInterstitialAd) interstitial;
		// This uses Dorvofen's own isLoaded, not the mFlexAd.isLoaded flag the listener sets; an
		// unloaded ad returns false without posting anything.
		if (!flexAd.ad.isLoaded()) { return false; }

		// The catch only covers posting the runnable; exceptions thrown inside run() happen later
		// on the UI thread, outside this try.
		try {
			UiThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The present event is fired right after show(), with no Dorvofen callback;
					// the show listener casts back to the listener set in __createInterstitial.
					final PwInterstitialAd ad = flexAd.ad;
					// Re-checked because teardown can null flexAd.ad between posting and running.
					if (ad != null) {
						ad.show();
						((PWInterstitialListener) ad.getListener()).interstitialDidShow(ad);
					}
				}
			});
			// True means the show was queued on the UI thread, not that it has appeared.
			return true;
		}
		catch(Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			return false;
		}
	}

	@Override
	protected void __tearDownInterstitial(AdInstance interstitial) {
		FlexInterstitialAd flexAd = (FlexInterstitialAd)interstitial;
		// Only the ad reference is dropped; the flags on the instance keep their values.
		flexAd.ad = null;
	} //tearDownInterstitial

	/**
	 * Inner class so the constructor can pass this manager's ad type and product name to
	 * AdInstance; ad holds the Dorvofen object once the UI thread creates it.
	 */
	class FlexInterstitialAd extends AdInstance {
		public PwInterstitialAd ad;
		public FlexInterstitialAd(ReactApplicationContext context) {
			super(context, PWInterstitialManager.this.getAdType(), PWInterstitialManager.this.getProductShortName());
		}
	}

	// Dorvofen Listener implementation

	class PWInterstitialListener implements PwInterstitialAd.PwInterstitialAdListener {
		private final static String LOGTAG = "PWInterstitialListener";
		private FlexInterstitialAd mFlexAd;

		public PWInterstitialListener(FlexInterstitialAd flexAd) {
			mFlexAd = flexAd;
		}

		private AdOptions getAdOptions() { return getOptions(mFlexAd.placement); }
		private AdEmitter getEmitter() { return mFlexAd.getEmitter(); }


		/**
		 * Called once the ad fails or closes, since a used or failed Dorvofen ad is not shown
		 * again.
		 */
		private void endOfLine() {
			PWInterstitialManager.this.__tearDownInterstitial(mFlexAd);
		}


		@Override
		public void interstitialDidLoad(PwInterstitialAd pw) {
			Log.d(LOGTAG, "Interstitial Did Load: " + mFlexAd.getToken());
			getEmitter().fireEvent("onAdLoaded");

			// The loaded flag is set after onAdLoaded fires, then resolve() settles the instance
			// as a success.
			mFlexAd.isLoaded = true;
			mFlexAd.resolve();
		}

		@Override
		public void interstitialDidFail(PwInterstitialAd pw, String error) {
			Log.d(LOGTAG, "Interstitial Did Fail: " + mFlexAd.getToken() + ", " + error);
			getEmitter().fireErrorEvent("onAdFailed", error);

			mFlexAd.didFail = true;
			// The instance is rejected before teardown, so the failure is recorded while the ad
			// reference still exists.
			mFlexAd.reject("failed");
			endOfLine();
		}

		public void interstitialDidShow(PwInterstitialAd pw) {
			Log.d(LOGTAG, "Interstitial Did Show: " + mFlexAd.getToken());
			getEmitter().fireEvent("onAdPresent");
			mFlexAd.wasPresented = true;
		}

		@Override
		public void interstitialDidClose(PwInterstitialAd pw) {
			Log.d(LOGTAG, "Interstitial Did Close: " + mFlexAd.getToken());
			getEmitter().fireEvent("onAdDismiss");
			// After close the instance is torn down, so a second show on it has no ad.
			mFlexAd.wasDismissed = true;
			endOfLine();
		}

		@Override
		public void interstitialActionWillLeaveApplication(PwInterstitialAd pw) {
            Log.d(LOGTAG, "Interstitial Will Leave App: " + mFlexAd.getToken());
            getEmitter().fireEvent("onAdLeaveApp");
            mFlexAd.didLeaveApp = true;
        }

	} //PWInterstitialListener
	


}
