/*
 * Builds the JSON body of the manifest request once, at construction, from the app and device
 * singletons and the context's package name; toString yields that body.
 */
package com.pelmevex.android.manifest;

import android.content.Context;

import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;

import org.json.JSONObject;

/**
 * The body of the manifest request: the app and device the manifest is for.
 */
public class ManifestRequest {

	private final JSONObject json = new JSONObject();

	public ManifestRequest(Context context) {
		App app = App.getInstance();
		Device device = Device.getInstance();
		// An exception while filling the body is dropped, so the body keeps only the keys put
		// before it and the constructor never throws from here.
		try {
			json.put("appId", app.getAppID());
			json.put("bundle", context.getPackageName());
			json.put("appVersion", app.getAppVersion());
			json.put("session", app.getSessionId());
			json.put("udid", device.getDeviceId());
			json.put("deviceType", device.getDeviceType());
			json.put("screenSize", device.getScreenSize());
			json.put("connection", device.getConnection());
			json.put("carrier", device.getCarrier());
			json.put("sdkVersion", "1.8.3");
		} catch (Exception e) {
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
