/*
 * Supplies a count from stored settings, falling back to a fixed number when none are stored.
 * resolveCount loads the settings from the context on each call rather than keeping them, and
 * resolveScaledCount multiplies that result by five. The static block sets holder only when the
 * SDK is enabled.
 */
package io.presage;

import android.content.Context;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class StoredCountSource implements CountSource {
    public static Companion holder = null;
    private final Context context;
    private final int fallbackCount;
    private final SettingsStore settings;

    static {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/BleudeGex;-><clinit>()V");
        if (DexBridge.isSDKEnabled("io.presage")) {
            StartTimeStats.getInstance().startMeasure("io.presage", "Lio/presage/BleudeGex;-><clinit>()V");
            initStatics();
            StartTimeStats.getInstance().stopMeasure("Lio/presage/BleudeGex;-><clinit>()V");
        }
    }

    public StoredCountSource(SettingsStore settings, Context context, int fallbackCount) {
        this.settings = settings;
        this.context = context;
        this.fallbackCount = fallbackCount;
    }

    @Override
    public final int resolveCount() {
        // Settings are loaded anew through the static SettingsStore.load on each call, and a null
        // result picks fallbackCount.
        Settings loadedSettings = SettingsStore.load(this.context);
        return loadedSettings != null ? loadedSettings.getCount() : this.fallbackCount;
    }

    @Override
    public final int resolveScaledCount() {
        // A stored count of 3 gives 15, and no settings with a fallback of 2 gives 10. The int
        // multiplication wraps for counts above Integer.MAX_VALUE / 5.
        return 5 * resolveCount();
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
    }
}
