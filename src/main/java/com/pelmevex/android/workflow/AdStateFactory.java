/*
 * Single shared factory for ad states; null and default states differ from created ones only by
 * their type strings, which also reach the failure metric as its value.
 */
package com.pelmevex.android.workflow;

/**
 * Makes the ad states of the loader: of the ad's type, or the null and default (backfill) ones.
 */
public class AdStateFactory {

	private static final AdStateFactory instance = new AdStateFactory();

	public static AdStateFactory getInstance() {
		return instance;
	}

	public AdState create(String type, AdLoadRequestEvent event) {
		return new AdState(type, event);
	}

	public AdState createNull(AdLoadRequestEvent event) {
		return new AdState("null", event);
	}

	public AdState createDefault(AdLoadRequestEvent event) {
		return new AdState("default", event);
	}
}
