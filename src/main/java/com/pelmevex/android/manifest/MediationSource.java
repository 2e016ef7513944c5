/*
 * An ad source read from the manifest's mediation entry; TYPE is also the key WorkflowRegistry
 * maps to its asset workflow.
 */
package com.pelmevex.android.manifest;

import org.json.JSONObject;

/**
 * The manifest's mediation server, asked first for each ad.
 */
public class MediationSource extends AdSource {

	public static final String TYPE = "mediation";

	public MediationSource(JSONObject json) {
		super(json);
	}
}
