/*
 * Posts the zone, property code, creative id and source type as JSON to the mediation source's
 * URL. It converts the reply's payload stream to HTML on the AdState and runs the workflow
 * registered for MediationSource.TYPE on it. getMediationAd throws instead of returning a status,
 * so callers handle failure with try/catch.
 */
package com.pelmevex.android.core;

import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.manifest.MediationSource;
import com.pelmevex.android.network.MediationService;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.MediationResponse;
import com.pelmevex.android.workflow.WorkflowRegistry;

import org.json.JSONObject;

/**
 * Asks the manifest's mediation source for the zone's ad; a reply without payload throws, so the
 * loader falls back to the ad it already has.
 */
public class MediationAdLoader {

	private final Manifest manifest;

	/** the loader falls back to its own ad when this one throws */
	public MediationAdLoader(Manifest manifest, Adloader adloader) {
		this.manifest = manifest;
	}

	public void getMediationAd(MediationSource source, AdState state) throws Exception {
		JSONObject params = new JSONObject();
		params.put("zone", state.getZone());
		params.put("property", state.getCode());
		params.put("creativeId", state.creativeId);
		params.put("sourceType", source.getSourceType());
		MediationResponse response = MediationService.getMediationResponse(source.getUrl(), params);
		// The status is only logged; a missing payload, not the status, decides failure.
		Loggy.adsource("mediation status " + response.getStatus());
		if (response.getPayload() == null) {
			throw new Exception("mediation returned no ad");
		}
		state.setHtml(Utils.convertStreamToString(response.getPayload()));
		// Processing runs only after setHtml, so the workflow receives the state with the
		// mediation HTML already set.
		WorkflowRegistry.getInstance().retrieve(MediationSource.TYPE).process(state, manifest);
	}
}
