/*
 * Builds the ordered string parameters sent with an SDK request. A static initialiser copies the
 * parameter names from StringKeys when the SDK is enabled at class load. Each instance keeps the
 * app key, ad unit and format given to its constructor. fillParams overrides a BaseRequestParams
 * hook and writes those values, together with device, package, time and network values read at
 * call time, into the map it is given.
 */
package io.presage.core;

import android.content.Context;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.LinkedHashMap;

public class SdkRequestParams extends BaseRequestParams {
    /**
     * Parameter names; these and the other static key fields stay null until initKeys runs.
     */
    private static String keyAdUnit;

    private static String keyAppId;

    private static String keyAppKey;

    private static String keyBatteryLevel;

    private static String keyDeviceId;

    private static String keyExtra;

    private static String keyFormat;

    private static String keyNetworkType;

    private static String keyPackageName;

    private static String keyPlacement;

    private static String keyScreenInfo;

    private static String keySdkVersion;

    private static String keyStaticValue;

    private static String keyTimestamp;

    /**
     * Read in fillParams for the package name, screen info and network state.
     */
    protected Context context;

    private String appKey;

    private String adUnit;

    private String format;

    // SafeDK instrumentation: the keys are only loaded while the SDK is enabled
    static {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/IlllIllI;-><clinit>()V");
        if (DexBridge.isSDKEnabled("io.presage")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("io.presage", "Lio/presage/core/IlllIllI;-><clinit>()V");
            initKeys();
            instance.stopMeasure("Lio/presage/core/IlllIllI;-><clinit>()V");
        }
    }

    public SdkRequestParams(Context context, String appKey, String adUnit, int format) {
        this.context = context;
        this.appKey = appKey;
        this.adUnit = adUnit;
        // Stored as decimal text, so format 2 becomes "2", because every map value is a String.
        this.format = String.valueOf(format);
    }

    /**
     * Called from the static block, so the keys remain null when the SDK was disabled at class
     * load.
     */
    static void initKeys() {
        keyPlacement = StringKeys.RequestParams.PLACEMENT;
        keyAdUnit = StringKeys.RequestParams.AD_UNIT;
        keyDeviceId = StringKeys.RequestParams.DEVICE_ID;
        keyAppKey = StringKeys.RequestParams.APP_KEY;
        keyPackageName = StringKeys.RequestParams.PACKAGE_NAME;
        keyExtra = StringKeys.RequestParams.EXTRA;
        keySdkVersion = StringKeys.RequestParams.SDK_VERSION;
        keyFormat = StringKeys.RequestParams.FORMAT;
        keyTimestamp = StringKeys.RequestParams.TIMESTAMP;
        keyNetworkType = StringKeys.RequestParams.NETWORK_TYPE;
        keyScreenInfo = StringKeys.RequestParams.SCREEN_INFO;
        keyBatteryLevel = StringKeys.RequestParams.BATTERY_LEVEL;
        keyStaticValue = StringKeys.RequestParams.STATIC_VALUE;
        keyAppId = StringKeys.RequestParams.APP_ID;
    }

    @Override
    protected void fillParams(LinkedHashMap<String, String> linkedHashMap) {
        // LinkedHashMap keeps insertion order, so entries come out in the order of these puts. A
        // later put with an equal key replaces the value but keeps the first position. If the keys
        // were never loaded they are all null, and every put overwrites the single null-key entry.
        linkedHashMap.put(keyPlacement, keyStaticValue);
        linkedHashMap.put(keyDeviceId, DeviceIdProvider.getDeviceId());
        linkedHashMap.put(keyAdUnit, this.adUnit);
        linkedHashMap.put(keyAppKey, this.appKey);
        linkedHashMap.put(keyPackageName, this.context.getPackageName());
        linkedHashMap.put(keyExtra, keyAppId);
        linkedHashMap.put(keySdkVersion, "4.3.2");
        linkedHashMap.put(keyFormat, this.format);
        // The clock is read again for the next entry, so the two values can refer to slightly
        // different instants.
        linkedHashMap.put(keyTimestamp, String.valueOf(TimeFormatter.currentTimeMillis()));
        linkedHashMap.put(keyNetworkType, TimeFormatter.formatDate(TimeFormatter.currentTimeMillis()));
        linkedHashMap.put(keyScreenInfo, DeviceIdProvider.getScreenInfo(this.context));
        // The integer state is stored as its decimal text.
        linkedHashMap.put(keyBatteryLevel, String.valueOf(NetworkState.getState(this.context)));
    }
}
