/*
 * Eagerly created singleton that maps four ad type strings to one shared Workflow; retrieve is a
 * plain HashMap lookup, so it returns null for any other type.
 */
package com.pelmevex.android.workflow;

import com.pelmevex.android.manifest.MediationSource;

import java.util.HashMap;
import java.util.Map;

/**
 * The workflow for each ad type; types without one are not served.
 */
public class WorkflowRegistry {

	private static final WorkflowRegistry instance = new WorkflowRegistry();

	private final Map<String, Workflow> workflows = new HashMap<String, Workflow>();

	private WorkflowRegistry() {
		// A single instance serves every key, so any state it keeps is shared across all four
		// types.
		Workflow assets = new Workflow();
		workflows.put("pelmevex", assets);
		workflows.put("html", assets);
		workflows.put(MediationSource.TYPE, assets);
		workflows.put("default", assets);
	}

	public static WorkflowRegistry getInstance() {
		return instance;
	}

	public Workflow retrieve(String type) {
		return workflows.get(type);
	}
}
