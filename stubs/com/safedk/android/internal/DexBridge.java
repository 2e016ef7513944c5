// Stand-in for the SafeDK monitor: every SDK is enabled; disabled paths get empty objects.
package com.safedk.android.internal;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.utils.Logger;

import java.lang.reflect.Constructor;

public class DexBridge {
    public static boolean isSDKEnabled(String sdk) {
        return true;
    }

    /** key is "sdk|signature": starts measuring the signature when the SDK is enabled. */
    public static boolean startMeasureIfSDKEnabled(String key) {
        int bar = key.indexOf('|');
        String sdk = bar < 0 ? key : key.substring(0, bar);
        if (!isSDKEnabled(sdk)) {
            return false;
        }
        StartTimeStats.getInstance().startMeasure(sdk, key.substring(bar + 1));
        return true;
    }

    /** A new empty instance of the class a JVM descriptor names ("Landroid/content/Intent;"); null when it has none. */
    public static Object generateEmptyObject(String descriptor) {
        try {
            String name = descriptor.substring(1, descriptor.length() - 1).replace('/', '.');
            Constructor<?> constructor = Class.forName(name).getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Throwable e) {
            Logger.d("SafeDK", "no empty object for " + descriptor + ": " + e);
            return null;
        }
    }
}
