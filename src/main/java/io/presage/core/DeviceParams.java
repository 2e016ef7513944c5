/*
 * Writes six entries into the parameter map: three fixed strings and three values computed on
 * every call from DeviceIdProvider and TimeFormatter. The static initializer copies the keys and
 * fixed values from FormatConstants.DeviceKeys, but only when DexBridge reports io.presage
 * enabled. fillParams is final and writes no parent entries.
 */
package io.presage.core;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.LinkedHashMap;

public final class DeviceParams extends BaseRequestParams {
    private static String packageKey = null;

    private static String platformKey = null;

    private static String sdkVersionKey = null;

    private static String osVersionKey = null;

    private static String appVersionKey = null;

    private static String deviceModelKey = null;

    private static String packageName = null;

    private static String platformName = null;

    private static String sdkVersion = null;

    static {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/IllIllII;-><clinit>()V");
        if (DexBridge.isSDKEnabled("io.presage")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("io.presage", "Lio/presage/core/IllIllII;-><clinit>()V");
            // Skipped when the SDK is disabled, leaving every key null; the six puts would then
            // all land on the one null key, and only the time zone offset would remain.
            initKeys();
            instance.stopMeasure("Lio/presage/core/IllIllII;-><clinit>()V");
        }
    }

    static void initKeys() {
        packageKey = FormatConstants.DeviceKeys.PACKAGE_KEY;
        platformKey = FormatConstants.DeviceKeys.PLATFORM_KEY;
        sdkVersionKey = FormatConstants.DeviceKeys.SDK_VERSION_KEY;
        osVersionKey = FormatConstants.DeviceKeys.OS_VERSION_KEY;
        appVersionKey = FormatConstants.DeviceKeys.APP_VERSION_KEY;
        deviceModelKey = FormatConstants.DeviceKeys.DEVICE_MODEL_KEY;

        packageName = FormatConstants.DeviceKeys.PACKAGE_NAME;
        platformName = FormatConstants.DeviceKeys.PLATFORM_NAME;
        sdkVersion = FormatConstants.DeviceKeys.SDK_VERSION;
    }

    @Override
    protected final void fillParams(LinkedHashMap<String, String> paramsBuffer) {
        paramsBuffer.put(packageKey, packageName);
        paramsBuffer.put(platformKey, platformName);
        paramsBuffer.put(sdkVersionKey, sdkVersion);
        // Go by the values, not the key names: osVersionKey receives the device id, appVersionKey
        // the current time in milliseconds, and deviceModelKey the time zone offset.
        paramsBuffer.put(osVersionKey, DeviceIdProvider
                .getDeviceId());
        // The time is read at each call and written as a decimal string, so 1234 ms becomes
        // "1234", and two maps filled at different moments differ here.
        paramsBuffer.put(appVersionKey, String
                .valueOf(TimeFormatter.currentTimeMillis())
        );
        paramsBuffer.put(deviceModelKey, TimeFormatter
                .getTimeZoneOffset());
    }
}
