package com.dorvofen.advertising;

import android.content.Context;

import com.dorvofen.advertising.internal.AdRequestImpl;
import com.dorvofen.advertising.internal.InterstitialAdImpl;

import java.util.List;

/**
 * Landing-page variant of the same base class; it differs from PwInterstitialAd only in its
 * listener type and in the request type set when it is built.
 */
public class PwLandingPageAd extends InterstitialAdImpl{

	public interface PwPageAdListener {
		void pageDidLoad(PwLandingPageAd landingPageAd);
		void pageDidFail(PwLandingPageAd landingPageAd, String error);
		void pageDidClose(PwLandingPageAd landingPageAd);
		void pageActionWillLeaveApplication(PwLandingPageAd landingPageAd);
	}
	
	private PwLandingPageAd(Context context, PwAdRequest landingPageRequest) {
		// super must run first: legacyInterstitialAd and its request exist only after the base
		// constructor, and the request type set next overrides whatever type the request carried.
		super(context, landingPageRequest);
        // landing page requests use request type "99"
        legacyInterstitialAd.getAdRequest().setRequestType("99");
	}

	public static PwLandingPageAd getInstance(Context context, String landingPageZoneID){
		// Unlike PwInterstitialAd, the request comes from AdRequestImpl.getInstance rather than
		// the builder; it is passed on as a PwAdRequest.
		AdRequestImpl landingPageRequest = AdRequestImpl.getInstance(landingPageZoneID);
		PwLandingPageAd landingPageAd = new PwLandingPageAd(context, landingPageRequest);
        
        return landingPageAd;
	}

   	/**
   	 * Gets the landing page listener
   	 * 
   	 * @return landingPageListener
   	 */
	public PwPageAdListener getListener(){
		// Reads the page listener slot of the base, separate from the interstitial listener slot,
		// so a PwInterstitialAdListener is never returned here.
		return super.getPageListener();
	}
	
	/**
	 * Sets the landing page listener
	 * 
	 * @param landingPageListener
	 */
	public void setListener(PwPageAdListener landingPageListener){
		// The PwPageAdListener overload of the base setter is chosen, filling the slot that
		// getListener() reads.
		super.setListener(landingPageListener);
	}
	
	/**
	 * @see {@link InterstitialAdImpl#isLoaded()}
	 */
	public boolean isLoaded(){
		return super.isLoaded();
	}
	
	/**
	 * @see {@link InterstitialAdImpl#load()}
	 */
	public void load(){
		super.load();
	}
	
	/**
	 * @see {@link InterstitialAdImpl#show()}
	 */
	public void show(){
		super.show();
	}
	
	/**
	 * Returns the current zone ID that this landing page ad instance
	 * will use for the next ad requested. See {@link #setZone(String)}
	 * 
	 * @return the current ad request zone ID
	 */
	public String getZone(){
		return legacyInterstitialAd.getAdRequest().getZone();
	}
	
	/**
	 * Allows you to update the zone ID on an {@link PwLandingPageAd} instance
	 * without losing changes you've made to location targeting or 
	 * keyword targeting.
	 * This method must be called before {@link #load()} is called.
	 * 
	 * @param zone the zone ID for the next ad request
	 */
	public void setZone(String zone){
		legacyInterstitialAd.getAdRequest().setZone(zone);
	}
	
	/**
	 * Gets the list of keyword targeting values for the
	 * {@link PwLandingPageAd} instance that will be used for 
	 * the next <code>load()</code> call.
	 * See {@link #setKeywords(List)} for changing targeting values.
	 * @return keywordList list of current keywords used for the next ad request
	 */
	public List<String> getKeywords(){
		return legacyInterstitialAd.getAdRequest().getKeywords();
	}
	
	/**
	 * Sets the list of keywords used for targeting with this
	 * landing page instance. All existing keywords will be reset to 
	 * the provided list.
	 * <p>If keyword targeting is desired, this method must be call before 
	 * the first {@link #load()} call of a landing page instance.</p>
	 * 
	 * @param keywords
	 */
	public void setKeywords(List<String> keywords){
		legacyInterstitialAd.getAdRequest().setKeywords(keywords);
	}
    
    public boolean isTestMode(){
        return legacyInterstitialAd.getAdRequest().isTestMode();
    }
    
    /**
     * Stored on the same request as zone and keywords, so it applies from the next load() on.
     */
    public void setTestMode(boolean testMode){
        legacyInterstitialAd.getAdRequest().setTestMode(testMode);
    }
    
	/**
	 * Sets a latitude and longitude for location targeting.
	 * <p>If location targeting is desired, this method must be call before 
	 * the first {@link #load()} call of a {@link PwLandingPageAd} instance.</p>
	 * @param lat
	 * @param lng
	 */
	public void updateLocation(Double lat, Double lng){
		// Both values go to the legacy ad rather than the request; null is passed through
		// unchanged.
		legacyInterstitialAd.setLatitude(lat);
		legacyInterstitialAd.setLongitude(lng);
	}
}
