/*
 * Extends the SdkRequestParams map with one fixed key/value pair. The static initializer reads
 * both strings from FormatConstants.ContextKeys only when DexBridge reports io.presage enabled;
 * otherwise both stay null.
 */
package io.presage.core;

import android.content.Context;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.LinkedHashMap;

public final class ExtendedContextParams extends SdkRequestParams {

	private static String extraKey = null;

	private static String extraValue = null;

	static {
		Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/IllIlllI;-><clinit>()V");
		if (DexBridge.isSDKEnabled("io.presage")) {
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("io.presage", "Lio/presage/core/IllIlllI;-><clinit>()V");
			initKeys();
			instance.stopMeasure("Lio/presage/core/IllIlllI;-><clinit>()V");
		}
	}

	static void initKeys() {
		ExtendedContextParams.extraKey = FormatConstants.ContextKeys.EXTRA_KEY;
		ExtendedContextParams.extraValue = FormatConstants.ContextKeys.EXTRA_VALUE;
	}

	public ExtendedContextParams(Context ctx, String sdkMethodName, String sdkVersion, int requestFormat) {
		super(ctx, sdkMethodName, sdkVersion, requestFormat);
	}

	@Override
    protected final void fillParams(LinkedHashMap<String, String> pb) {
		// Parent first, so this pair is last in iteration order, or replaces an equal parent key
		// without moving it.
		super.fillParams(pb);

		pb.put(extraKey, extraValue);
	}

}
