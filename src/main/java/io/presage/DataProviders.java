/*
 * Bundles a primary and a secondary data provider, both built from one Android Context.
 * Companion.create builds an instance from the caller's application context. The static block sets
 * holder only when the SDK is enabled, timing that step.
 */
package io.presage;

import android.content.Context;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class DataProviders {
    public static Companion holder = null;
    private final PrimaryDataProvider primaryProvider;
    private final SecondaryDataProvider secondaryProvider;

    static {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/BleudeSassenage;-><clinit>()V");
        if (DexBridge.isSDKEnabled("io.presage")) {
            StartTimeStats.getInstance().startMeasure("io.presage", "Lio/presage/BleudeSassenage;-><clinit>()V");
            initStatics();
            StartTimeStats.getInstance().stopMeasure("Lio/presage/BleudeSassenage;-><clinit>()V");
        }
    }

    public DataProviders(Context context) {
        this.primaryProvider = new PrimaryDataProvider(context);
        this.secondaryProvider = new SecondaryDataProvider(context);
    }

    /**
     * Returns the concrete provider through the DataProvider type, giving the same instance on
     * every call.
     */
    public final DataProvider getPrimaryProvider() {
        return this.primaryProvider;
    }

    public final DataProvider getSecondaryProvider() {
        return this.secondaryProvider;
    }

    static void initStatics() {
        holder = new Companion((byte) 0);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }

        public static DataProviders create(Context context) {
            Object obj = DataProviders.holder;
            // The providers get the application context rather than the one passed in, so a
            // short-lived context such as an Activity is not kept by them.
            Context applicationContext = context.getApplicationContext();
            return new DataProviders(applicationContext);
        }
    }
}
