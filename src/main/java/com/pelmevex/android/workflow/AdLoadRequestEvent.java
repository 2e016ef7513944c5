/*
 * Carries one load request's zone, fixed at creation, and the developer code, set afterwards and
 * null until then.
 */
package com.pelmevex.android.workflow;

/**
 * One load request: the zone asked for and the developer code it is loaded under.
 */
public class AdLoadRequestEvent {

	private final String zone;
	private String code;

	public AdLoadRequestEvent(String zone) {
		this.zone = zone;
	}

	public String getZone() {
		return zone;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
