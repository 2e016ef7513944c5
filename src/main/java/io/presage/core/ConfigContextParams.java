/*
 * Appends two fixed key/value pairs after the entries written by SdkRequestParams. The static
 * initializer copies all four strings from FormatConstants.ConfigKeys, but only when DexBridge
 * reports io.presage enabled; otherwise they stay null.
 */
package io.presage.core;

import android.content.Context;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.LinkedHashMap;

public class ConfigContextParams extends SdkRequestParams {

	private static String firstKey = null;

	private static String secondKey = null;

	private static String firstValue = null;

	private static String secondValue = null;

	static {
		Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/IlllIlIl;-><clinit>()V");
		if (DexBridge.isSDKEnabled("io.presage")) {
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("io.presage", "Lio/presage/core/IlllIlIl;-><clinit>()V");
			// When skipped, both puts in fillParams use the null key, which LinkedHashMap accepts,
			// so only one entry holding secondValue remains.
			initKeys();
			instance.stopMeasure("Lio/presage/core/IlllIlIl;-><clinit>()V");
		}
	}

	static void initKeys() {
		ConfigContextParams.firstKey = FormatConstants.ConfigKeys.FIRST_KEY;
		ConfigContextParams.secondKey = FormatConstants.ConfigKeys.SECOND_KEY;
		ConfigContextParams.firstValue = FormatConstants.ConfigKeys.FIRST_VALUE;
		ConfigContextParams.secondValue = FormatConstants.ConfigKeys.SECOND_VALUE;
	}

	public ConfigContextParams(Context ctx, String sdkVersion, String adunit, int format) {
		super(ctx, sdkVersion, adunit, format);
	}

	@Override
    public void fillParams(LinkedHashMap<String, String> pb) {
		// Parent entries go in first, so these two come last in iteration order, or replace an
		// equal parent key without moving it.
		super.fillParams(pb);
		pb.put(firstKey, firstValue);
		pb.put(secondKey, secondValue);
	}
}
