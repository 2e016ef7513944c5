/*
 * Builds a table from EmailsCryptType ordinals to fixed case numbers: SHA1 maps to 1, MD5 to 2,
 * SHA256 to 3 and NONE to 4. The table is filled once during class initialization. While the
 * com.appsflyer SDK is disabled, ˊ stays null.
 */
package com.appsflyer;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

final class AppsFlyerLib$5 {
    static int[] ˊ = null;

    // The table is only filled while the AppsFlyer SDK is enabled.
    static {
        Logger.d("AppsFlyer|SafeDK: Execution> Lcom/appsflyer/AppsFlyerLib$5;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.appsflyer")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.appsflyer", "Lcom/appsflyer/AppsFlyerLib$5;-><clinit>()V");
            safedk_AppsFlyerLib$5_clinit();
            instance.stopMeasure("Lcom/appsflyer/AppsFlyerLib$5;-><clinit>()V");
        }
    }

    static void safedk_AppsFlyerLib$5_clinit() {
        // The array is sized by values().length, so every ordinal has a slot, and any constant not
        // listed below keeps the value 0.
        ˊ = new int[AppsFlyerProperties.EmailsCryptType.values().length];

        // If a constant does not exist, the NoSuchFieldError is caught, so its slot stays 0 and
        // class initialization does not fail.
        try {
            ˊ[AppsFlyerProperties.EmailsCryptType.SHA1.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            ˊ[AppsFlyerProperties.EmailsCryptType.MD5.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            ˊ[AppsFlyerProperties.EmailsCryptType.SHA256.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            ˊ[AppsFlyerProperties.EmailsCryptType.NONE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

    }
}
