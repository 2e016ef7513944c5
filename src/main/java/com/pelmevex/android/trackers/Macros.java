/*
 * Singleton holding shared macro values, such as location and the asset folder, and the last ad
 * state per zone. replace builds a per-call copy of the shared values, adds app, device and time
 * values and, when a state is given, the ad's ids, then substitutes every %NAME% token in the
 * text.
 */
package com.pelmevex.android.trackers;

import com.pelmevex.android.geography.Address;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.utils.Utils;
import com.pelmevex.android.workflow.AdState;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The %NAME% macros of tracker URLs and ad pages, and the latest ad state of each zone.
 */
public class Macros {

	private static Macros instance;

	/**
	 * Public and synchronized so other classes, such as the workflow, can put values into it
	 * directly from any thread.
	 */
	public final Map<String, Object> macros = Collections.synchronizedMap(new HashMap<String, Object>());

	private final Map<String, AdState> states = Collections.synchronizedMap(new HashMap<String, AdState>());

	public static synchronized Macros getInstance() {
		if (instance == null) {
			instance = new Macros();
		}
		return instance;
	}

	public void addStateforZone(AdState state) {
		// A newer state for the same zone replaces the older one.
		states.put(state.getZone(), state);
	}

	public AdState getStateForZone(String zone) {
		return states.get(zone);
	}

	public void setAddress(Address address) {
		macros.put("%COUNTRY%", address.getCountry());
		macros.put("%REGION%", address.getRegion());
		macros.put("%CITY%", address.getCity());
	}

	/**
	 * Replaces every macro in text; the state's own ids win over the shared values, and macros
	 * with no value yet become empty.
	 */
	public String replace(String text, AdState state) {
		// Copying first keeps the per-call values out of the shared map, so they are not seen by
		// later calls.
		Map<String, Object> values = new HashMap<String, Object>(macros);
		values.put("%APPID%", App.getInstance().getAppID());
		values.put("%SESSION%", App.getInstance().getSessionId());
		values.put("%DEVICEID%", Device.getInstance().getDeviceId());
		values.put("%TIMESTAMP%", Utils.getEpochTime());
		if (state != null) {
			values.put("%ZONE%", state.getZone());
			values.put("%PROPERTY%", state.getCode());
			values.put("%CRID%", state.getCreativeId());
			values.put("%LINE_ITEM_ID%", state.getLineItemId());
			values.put("%ORDID%", state.getOrderId());
			values.put("%ADVERTISER_ID%", state.getAdId());
		}
		for (Map.Entry<String, Object> macro : values.entrySet()) {
			// Null values become empty; with no city header, for example, %CITY% is replaced by an
			// empty string.
			text = text.replace(macro.getKey(), macro.getValue() == null ? "" : String.valueOf(macro.getValue()));
		}
		// Any token still left, such as %CITY% before setAddress ever ran, is stripped; this
		// removes any text matching %[A-Z_]+%, not only known macros.
		return text.replaceAll("%[A-Z_]+%", "");
	}
}
