/*
 * Tracks one ad loaded for a zone, or a failed or default one, from load through close. Its ids
 * fill the macros of its page and tracker URLs, and each notify method both posts a metric event
 * and tells the SDK's core singleton, so the app's listener and the metrics see the same events.
 * Zone and code are read through the load request event on every call.
 */
package com.pelmevex.android.workflow;

import android.content.Context;

import com.pelmevex.android.core.PelmeVex;
import com.pelmevex.android.scripting.ScriptManager;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One loaded (or failed) ad of a zone: its type, ids, page and the events it reports.
 */
public class AdState {

	/**
	 * Captures the text of a brandName JSON string field; the lazy group stops the match at the
	 * first closing quote.
	 */
	private static final String BRAND_PATTERN = "brandName\"\\s*:\\s*\"(.*?)\"";

	public String adId;
	public String lineItemId;
	public String orderId;
	public String creativeId;
	public String localUrl;
	/**
	 * Set when the user clicks; the click itself is reported only later, by reportClick.
	 */
	public boolean clicked;

	private final String type;
	private final AdLoadRequestEvent event;
	private String html;
	private JSONObject dfpJSON;
	private boolean clickReported;

	AdState(String type, AdLoadRequestEvent event) {
		this.type = type;
		this.event = event;
	}

	public String getType() {
		return type;
	}

	public String getZone() {
		return event.getZone();
	}

	public String getCode() {
		return event.getCode();
	}

	public String getAdId() {
		return adId;
	}

	public String getLineItemId() {
		return lineItemId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getCreativeId() {
		return creativeId;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public void setDfpJSON(JSONObject dfpJSON) {
		this.dfpJSON = dfpJSON;
	}

	public JSONObject getDfpJSON() {
		return dfpJSON;
	}

	/**
	 * the page with its macros replaced, after the script object model
	 */
	public String getReplacedHtml() {
		// The emitted script comes before the page, so it is parsed ahead of the page's own
		// markup; a missing page becomes an empty string.
		return ScriptManager.getInstance().emit(true) + Macros.getInstance().replace(html == null ? "" : html, this);
	}

	public String getBrandName() {
		return Utils.getStringFromAdResponse(html, dfpJSON, BRAND_PATTERN, "brandName");
	}

	public HashMap<String, String> getMbrixVars() {
		HashMap<String, String> vars = new HashMap<String, String>();
		vars.put("zone", getZone());
		vars.put("property", getCode());
		vars.put("creativeId", creativeId);
		vars.put("brandName", getBrandName());
		return vars;
	}

	public void notifyReady() {
		TrackerManager.getInstance().postEvent("OnAdReady", "", this);
		PelmeVex.getInstance().onAdReady(getZone());
	}

	public void notifyFailed() {
		// The failure event carries the ad's type as its value, for example "null" or "default"
		// for states made by those factory methods.
		TrackerManager.getInstance().postEvent("OnAdFailed", type, this);
		PelmeVex.getInstance().onAdUnavailable(getZone());
	}

	public synchronized void reportClick() {
		// Reports at most one click per ad, and only after clicked was set; the lock keeps two
		// callers, such as a click handler and notifyClose, from both reporting.
		if (clicked && !clickReported) {
			clickReported = true;
			TrackerManager.getInstance().postEvent("OnAdClicked", "", this);
			PelmeVex.getInstance().onAdClicked(getZone());
		}
	}

	public void notifyClose() {
		// A click seen but not yet reported is sent before the close event, so the close never
		// precedes it.
		reportClick();
		TrackerManager.getInstance().postEvent("OnAdClosed", "", this);
		PelmeVex.getInstance().onAdClosed(getZone());
	}

	public void notifyRewardConfirmation(Context context) {
		TrackerManager.getInstance().postEvent("OnRewardConfirmation", "", this);
		PelmeVex.getInstance().onAdRewardConfirmation(getZone());
	}
}
