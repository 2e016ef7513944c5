/*
 * Mutable holder filled by the mediation call; the payload stream is kept as given and is neither
 * opened nor closed here.
 */
package com.pelmevex.android.workflow;

import java.io.InputStream;

/**
 * The mediation call's answer: its status and the ad it carries, if any.
 */
public class MediationResponse {

	private String status;
	private InputStream payload;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public InputStream getPayload() {
		return payload;
	}

	public void setPayload(InputStream payload) {
		this.payload = payload;
	}
}
