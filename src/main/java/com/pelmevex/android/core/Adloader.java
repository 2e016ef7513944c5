/*
 * Loads an ad for a zone on a pooled background thread: builds the request URL from the default
 * provider, fetches the response, follows an optional JSON "url_route" redirect, sorts the result
 * into HTML or JSON, extracts the ad type and ids, and copies the ids into the shared macros. The
 * ad is then either mediated or turned into an AdState and handed to the workflow registered for
 * its type. Each step reads instance fields written by the step before it, so the order in run
 * must be kept; any exception in that chain ends in adfailed.
 */
package com.pelmevex.android.core;

import com.pelmevex.android.adsourceproviders.AdSourceManagerImpl;
import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.manifest.MediationSource;
import com.pelmevex.android.network.AdServerService;
import com.pelmevex.android.network.AdSourceProvider;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;
import com.pelmevex.android.workflow.AdLoadRequestEvent;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.AdStateFactory;
import com.pelmevex.android.workflow.Workflow;
import com.pelmevex.android.workflow.WorkflowRegistry;
import com.safedk.android.internal.partials.PelmeVexThreadBridge;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Adloader {

    /**
     * Set together with HTML by checkIfResponseIsHTMLorJSON: one holds the response and the other
     * is set to null.
     */
    private JSONObject adJSON;
    
    private String advertisingID;
    private String creativeID;
    private String lineItemID;
    private String orderID;
    private String adType;
    
    private Manifest manifest;
    
    private String HTML;
    
    /**
     * Each pattern captures the quoted value after a key, stopping at the first closing quote
     * because of the lazy group; in the text crid" : "987" the creative pattern captures 987.
     */
    private final static String ADVERTISER_ID_PATTERN = "advertiserID\"\\s*:\\s*\"(.*?)\"";
    private final static String LINE_ID_MATCHER_PATTERN = "adid\"\\s*:\\s*\"(.*?)\"";
    private final static String CREATIVE_ID_MATCHER_PATTERN = "crid\"\\s*:\\s*\"(.*?)\"";
    private final static String ORDER_ID_MATCHER_PATTERN = "euui\"\\s*:\\s*\"(.*?)\"";
    /**
     * Matches an HTML comment such as <!-- type="vast" -->, capturing vast.
     */
    private final static String AD_TYPE_REGEX = "<!--\\s*type\\s*=\\s*\"(.*)\"\\s*-->";
    private static final String DEFAULT_TYPE = "default";
    
    /**
     * A cached pool starts a new thread when none is idle, so several downloadAd calls can run at
     * once and share this instance's fields.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * The Macros singleton's map itself, so every put here is seen by all other readers of Macros.
     */
    private Map<String, Object> macro = Macros.getInstance().macros;
    
    Adloader(Manifest manifest) {
    	this.manifest = manifest;
	}
    
    public void downloadAd(final String zone){
        PelmeVexThreadBridge.executorExecute(executorService, new Runnable(){
            public void run(){
                AdLoadRequestEvent event = new AdLoadRequestEvent(zone);
   
                try {
                	// A null default provider, before any setAdSourceProperties, fails in
                	// createAdServerURL and is reported through the catch below.
                	AdSourceProvider defaultProvider = getAdSourceProvider();
                	String localUrl = createAdServerURL(defaultProvider, event, zone);
                	String response = getResponseFromAdServer(event, defaultProvider);
                	String redirectResponse = getRedirectResponse(response);
                	checkIfResponseIsHTMLorJSON(redirectResponse);    			
                	getAndputIDsFromResponse();
                	mediateElseProcessAd(event, localUrl);           	
                	
                } catch (Exception e) {
                	adfailed(null, event);
                }
            }

            
        });
    }
    
    private AdSourceProvider getAdSourceProvider() {
		return AdSourceManagerImpl.getInstance().getDefaultProvider();
	} 
    
    /**
     * The developer code is used both as the property macro and as the property argument of
     * getUrl.
     */
    private String createAdServerURL(AdSourceProvider defaultProvider, AdLoadRequestEvent event, String zoneName) {
		
		String developerCode = manifest.getDeveloper().getCode();
		event.setCode(developerCode);
		
		macro.put("%ZONE%", zoneName);
		macro.put("%PROPERTY%", developerCode);
		return defaultProvider.getUrl(developerCode, zoneName);
	}

	private String getResponseFromAdServer(AdLoadRequestEvent event, AdSourceProvider defaultProvider) {
		// The request's own state carries its zone and property, which another zone's load may
		// already have replaced in the shared macros when the tracker runs.
		TrackerManager.getInstance().postEvent("OnAdRequested", "", AdStateFactory.getInstance().createNull(event));
		return defaultProvider.getAd(manifest.getDeveloper().getCode(), event.getZone());
	}

	private String getRedirectResponse(String response) {

		// Only a JSON response with a "url_route" key triggers a second fetch; otherwise, or if
		// that fetch throws, the original response is returned unchanged.
		JSONObject redirectObject = Utils.isReponseJSON(response);
		if(redirectObject != null){
			try {
				
				String url_route = redirectObject.has("url_route") ? url_route = redirectObject.getString("url_route") : null;

				if(url_route != null) {		
					response = AdServerService.getAdFromAdServer(url_route);
				}
				
			} catch (Exception e) {
				Loggy.adsource("Unable to redirect to url_route ", e);
			} 	
		}
		return response;
	}
	
	private void checkIfResponseIsHTMLorJSON(String response) {
		
		if (Utils.isReponseJSON(response) == null) {
			HTML = response;
			adJSON = null;
		} else { 
			HTML = null; 
			adJSON = Utils.isReponseJSON(response);
		}
	}
	
	private void getAndputIDsFromResponse() {

		getIDsFromResponse();
		putIDsInMacros();
		
	}
	
    private void getIDsFromResponse() {
                
    	// Null when the response was HTML, has no "payload" object, or reading it throws.
    	JSONObject responseObject = getPayloadFromAdJSON();
    	
    	// adType is read from the whole JSON, while the ids are read from its "payload" object.
    	adType = Utils.getStringFromAdResponse(HTML, adJSON, AD_TYPE_REGEX, "sdkType");
    	creativeID = Utils.getStringFromAdResponse(HTML, responseObject, CREATIVE_ID_MATCHER_PATTERN, "adsvrCreativeID");
    	orderID = Utils.getStringFromAdResponse(HTML, responseObject, ORDER_ID_MATCHER_PATTERN, "adsvrOrderID");
    	lineItemID = Utils.getStringFromAdResponse(HTML, responseObject, LINE_ID_MATCHER_PATTERN, "adsvrLineItemID");
    	advertisingID = Utils.getStringFromAdResponse(HTML, responseObject, ADVERTISER_ID_PATTERN, "adsvrAdvertiserID");
    }
    
    private JSONObject getPayloadFromAdJSON() {
    	
    	JSONObject responseObject = null;
    	if(adJSON != null) 
    	{
	    	try {	    		
				if(adJSON.has("payload")) {		
					responseObject = adJSON.getJSONObject("payload");
				}
			} catch (JSONException e) {
			}
    	}
    	return responseObject;
    }

	private void putIDsInMacros() {
		// A missing id is written as "0", so each of the four macros always holds a value from
		// this load and none is left over from an earlier one.
		if(creativeID == null) { macro.put("%CRID%", "0"); } else { macro.put("%CRID%", creativeID); }
		if(lineItemID == null) { macro.put("%LINE_ITEM_ID%", "0"); } else { macro.put("%LINE_ITEM_ID%", lineItemID);}
		if(orderID == null) { macro.put("%ORDID%", "0"); } else { macro.put("%ORDID%", orderID); }
		if(advertisingID == null) { macro.put("%ADVERTISER_ID%", "0"); } else { macro.put("%ADVERTISER_ID%", advertisingID); }
	}
	
	private void mediateElseProcessAd(AdLoadRequestEvent event, String localUrl) {
		if (willMediate()) {
			try{
				// If mediation throws, the same event falls back to normal processing.
				getMediationAd(event, localUrl);
			} catch (Exception ex){
				processAd(event, localUrl);
			}
		} else
			processAd(event, localUrl);
	}
	
	private boolean willMediate() {
		 return manifest.getMediationSource() != null;
	}

	private void getMediationAd(AdLoadRequestEvent event, String localUrl) throws Exception {
		MediationSource mediationSource = manifest.getMediationSource();
		if(mediationSource != null) {
			AdState mediationState = getAdState(MediationSource.TYPE, event, localUrl);
			new MediationAdLoader(manifest, this).getMediationAd(mediationSource, mediationState);
		}
	}
	
	/**
	 * Three paths end in adfailed: an invalid ad, a null state, or an exception from the workflow,
	 * which also covers a type with no registered workflow.
	 */
	public void processAd(AdLoadRequestEvent event, String localUrl) {
		if(isValidAd(event)) {
			AdState state = getAdState(adType, event, localUrl);
			if(state != null){		
				Workflow workflow = WorkflowRegistry.getInstance().retrieve(adType);	
				try {
					workflow.process(state, manifest);
				} catch (Exception e) {
					adfailed(null, event);
				}
			} else {
				adfailed(null, event);
			}
		}else{
			adfailed(null, event);
		}
	}
	
	private boolean isValidAd(AdLoadRequestEvent event) {

		/**** Old style pelmevex ads have no type field, only a creative id  */
		if (adType == null) {
			Loggy.service("warning... type field is null... will check for id field assuming old style pelmevex ad...");
			// An old style ad with no type but a creative id is routed to the "pelmevex" workflow,
			// so it passes the checks below.
			if(creativeID != null) {
				adType = "pelmevex";
				Loggy.service("id found invoking pelmevex workflow for creative: " + creativeID);
			}
		}
		
		if(adType == null) {
			AdState state = AdStateFactory.getInstance().createNull(event);
			state.setHtml(HTML);
			return false;
		}
		if(DEFAULT_TYPE.equals(adType)) {
			// A default ad is valid without a creative id: processAd runs the backfill workflow
			// registered for its type.
			Loggy.service("default ad detected using type field. invoking backfill workflow.");
			AdState state = AdStateFactory.getInstance().createDefault(event);
			state.setHtml(HTML);
			return true;
		}
		// Any type other than "default" needs a creative id; with type "vast" and no crid the ad
		// is rejected.
		if(creativeID == null) {
			Loggy.service("could not extract creative id");
			AdState state = AdStateFactory.getInstance().createNull(event);
			state.setHtml(HTML);
			return false;
		}
		return true;
	}

	private AdState getAdState(String adType, AdLoadRequestEvent event, String localUrl) {  

		// The state is filled from the ids of the last parsed response and registered for its zone
		// in Macros before it is returned.
		AdState state = AdStateFactory.getInstance().create(adType, event);
    	
		state.adId = advertisingID;
		state.lineItemId = lineItemID;
		state.orderId = orderID;
		state.creativeId = creativeID;
		state.localUrl = localUrl;
		if(adJSON == null) {
			state.setHtml(HTML);
		} else {
			state.setDfpJSON(adJSON);
		}
		Macros.getInstance().addStateforZone(state);
		return state;
	}
	
    
    private void adfailed(AdState adState, AdLoadRequestEvent event){

    	// Without a given state, a null state carrying the current HTML is created so that failure
    	// can still be notified.
    	if(adState == null) {
    		adState = AdStateFactory.getInstance().createNull(event);
    		adState.setHtml(HTML);
    	}
    	
		adState.notifyFailed();
    }
        
}
