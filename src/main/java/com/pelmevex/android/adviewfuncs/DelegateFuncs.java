/*
 * Instance methods forward page calls to one static DisplayHost shared by every instance.
 * setDisplayHost must be called before the page invokes any of them.
 */
package com.pelmevex.android.adviewfuncs;

import java.util.HashMap;

/**
 * Script type (mbrix.DelegateFuncs) handing the page's calls to the showing screen.
 */
public class DelegateFuncs {

	private static DisplayHost host;

	public static void setDisplayHost(DisplayHost displayHost) {
		host = displayHost;
	}

	public void rewardConfirmation() {
		host.rewardConfirmation();
	}

	public void openURL(String url) {
		host.openURL(url);
	}

	public HashMap<String, String> getSession() {
		return host.getSession();
	}

	public HashMap<String, String> getSocialVars() {
		return host.getSocialVars();
	}
}
