/*
 * Keeps one process-wide registry that maps a source type string to an ad provider and resolves
 * providers by source type, by a creative's source type in a manifest, or as the default.
 * setAdSourceProperties passes an AdSource's properties to its provider and makes that provider
 * the default, which getDefaultProvider returns afterwards; before any such call the default is
 * null. getAd and getUrlForAdSource delegate to the provider for the given type, and return null
 * after logging when the type is not registered.
 */
package com.pelmevex.android.adsourceproviders;

import com.pelmevex.android.manifest.AdSource;
import com.pelmevex.android.manifest.Creative;
import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.network.AdSourceManager;
import com.pelmevex.android.network.AdSourceProvider;
import com.pelmevex.android.utils.Loggy;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AdSourceManagerImpl implements com.pelmevex.android.network.AdSourceManager {

	/**
	 * Null until setAdSourceProperties finds a provider for an AdSource; each later successful
	 * call replaces it.
	 */
	AdSourceProvider defaultProvider;
	
	/**
	 * Filled only by the constructor with three entries, so any other source type, including a
	 * differently cased one, resolves to null.
	 */
	final ConcurrentMap<String, AdSourceProvider> providers = new ConcurrentHashMap<String, AdSourceProvider>();
	
	static {
		Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/adsourceproviders/AdSourceManagerImpl;-><clinit>()V");
		if (DexBridge.isSDKEnabled("com.pelmevex.android")) {
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("com.pelmevex.android",
					"Lcom/pelmevex/android/adsourceproviders/AdSourceManagerImpl;-><clinit>()V");
			safedk_AdSourceManagerImpl_clinit();
			instance.stopMeasure("Lcom/pelmevex/android/adsourceproviders/AdSourceManagerImpl;-><clinit>()V");
		}
	}
	
	@Override
	public AdSourceProvider getDefaultProvider() {
		return defaultProvider;
	}
	
	@Override
	public AdSourceProvider getAdProviderByCreativeId(Long creativeId, Manifest manifest) {
		// Two lookups: creative id to Creative in the manifest, then its source type to a
		// provider; a creative whose source type is "vast" yields the VastAdProvider. A miss at
		// either step is logged and gives null.
		Creative creative = manifest.getCreative(creativeId);
		if(creative == null){
			Loggy.adsource("unable to find creative for id " + creativeId + " - ad source not found");
			return null;
		}
		
		String source_type = creative.getSourceType();
		AdSourceProvider provider = providers.get(source_type);
		
		if(provider == null){
			Loggy.adsource("unable to find ad provider for source_type " + source_type + " - ad provider not found");
		}
		
		return provider;
	}
	
	@Override
	public AdSourceProvider getAdProviderBySourceType(String sourceType) {		
		return providers.get(sourceType); 
	}

	private AdSourceManagerImpl(){
		
		providers.put("doubleclick", new DoubleClickAdProvider());
		providers.put("vast", new VastAdProvider());
		providers.put("mapped", new MappedAdProvider());
	}
	
	static AdSourceManager singleton;
	
	/**
	 * Synchronized so that threads racing on the first call still create only one instance.
	 */
	public synchronized static AdSourceManager getInstance(){
		if(singleton == null){
			singleton = new AdSourceManagerImpl();
		}
		return singleton;
	}

	@Override
	public String getAd(String sourceType, String property, String zone) {
		AdSourceProvider provider = providers.get(sourceType);
		if(provider == null){
			Loggy.adsource("unable to find ad provider for source_type " + sourceType);
			return null;
		}
		
		return provider.getAd(property, zone);
	}

	@Override
	public void setAdSourceProperties(AdSource adsource) {
		AdSourceProvider provider = providers.get(adsource.getSourceType());
		if(provider == null){
			Loggy.adsource("unable to register ad_source properties for source_type " + adsource.getSourceType());
			return;
		}
		
		// The provider becomes the default before it receives the properties, so it stays the
		// default even if its setAdSourceProperties throws.
		defaultProvider = provider;
		provider.setAdSourceProperties(adsource);
		Loggy.adprovider("set adsource properties - " + adsource);
	}

	@Override
	public String getUrlForAdSource(String sourceType, String property, String zone) {
		AdSourceProvider provider = providers.get(sourceType);
		if(provider == null){
			Loggy.adsource("unable to find ad provider for source_type " + sourceType);
			return null;
		}
		
		return provider.getUrl(property, zone);
	}

	static void safedk_AdSourceManagerImpl_clinit() {}
}
