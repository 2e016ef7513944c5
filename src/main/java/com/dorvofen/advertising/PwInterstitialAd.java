/*
 * Public interstitial ad wrapper: the factory methods build or accept a PwAdRequest and pass it to
 * the inherited implementation, and load, show, isLoaded and the listener calls are forwarded to
 * it unchanged. Zone, keywords and test mode are read and written on the request object reached
 * through the inherited legacyInterstitialAd field.
 */
package com.dorvofen.advertising;

import android.content.Context;

import com.dorvofen.advertising.internal.AdRequestImpl;
import com.dorvofen.advertising.internal.InterstitialAdImpl;

import java.util.List;

public class PwInterstitialAd extends InterstitialAdImpl{

	public interface PwInterstitialAdListener {
		void interstitialDidLoad(PwInterstitialAd interstitialAd);
		void interstitialDidFail(PwInterstitialAd interstitialAd, String error);
		void interstitialDidClose(PwInterstitialAd interstitialAd);
		void interstitialActionWillLeaveApplication(PwInterstitialAd interstitialAd);
	}
	
	/**
	 * Private, so instances come only from the getInstance factories.
	 */
	private PwInterstitialAd(Context context, PwAdRequest request) {
		super(context, request);
	}

	public static PwInterstitialAd getInstance(Context context, String zone){
		// The zone is the only value given here; keywords, test mode and location are set
		// afterward through the setters.
		PwAdRequest request = new AdRequestImpl.BuilderImpl(zone).getPwAdRequest();
		PwInterstitialAd interstitialAd = new PwInterstitialAd(context, request);
        
        return interstitialAd;
	}
	
	/*package*/ static PwInterstitialAd getInstance(Context context, PwAdRequest request){
		// Takes a request already built by the caller instead of building one from a zone.
		PwInterstitialAd interstitialAd = new PwInterstitialAd(context, request);
		
        return interstitialAd;
	}
	
	public PwInterstitialAdListener getListener(){
		return super.getInterstitialListener();
	}
	
	public void setListener(PwInterstitialAdListener interstitialListener){
		super.setListener(interstitialListener);
	}
	
	public boolean isLoaded(){
		return super.isLoaded();
	}
	
	public void load(){
		super.load();
	}
	
	public void show(){
		super.show();
	}
	
	public String getZone(){
		return legacyInterstitialAd.getAdRequest().getZone();
	}
	
	public void setZone(String zone){
		legacyInterstitialAd.getAdRequest().setZone(zone);
	}
	
	public List<String> getKeywords(){
		return legacyInterstitialAd.getAdRequest().getKeywords();
	}
	
	public void setKeywords(List<String> keywords){
		legacyInterstitialAd.getAdRequest().setKeywords(keywords);
	}
    
    public boolean isTestMode(){
        return legacyInterstitialAd.getAdRequest().isTestMode();
    }
    
    public void setTestMode(boolean testMode){
        legacyInterstitialAd.getAdRequest().setTestMode(testMode);
    }
    
	/**
	 * Latitude and longitude go onto legacyInterstitialAd itself, not onto its request like the
	 * other targeting values.
	 */
	public void updateLocation(Double latitude, Double longitude){
		legacyInterstitialAd.setLatitude(latitude);
		legacyInterstitialAd.setLongitude(longitude);
	}
}
