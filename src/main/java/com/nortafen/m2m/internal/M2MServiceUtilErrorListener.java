/*
 * Passes network-task errors to M2MServiceUtil.onNetworkError through one shared
 * OkNetworkTask.ErrorListener instance.
 */
package com.nortafen.m2m.internal;

import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.network.OkNetworkTask;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class M2MServiceUtilErrorListener implements OkNetworkTask.ErrorListener
{
    /**
     * Stays null unless the SDK was enabled when the class was initialized. This initializer runs
     * before the static block below because static initializers run in text order, so moving the
     * block above it would reset INSTANCE to null.
     */
    public static M2MServiceUtilErrorListener INSTANCE = null;
    
    private M2MServiceUtilErrorListener() {}
    
    static void initStatics() {
        INSTANCE = new M2MServiceUtilErrorListener();
    }
    
    @Override
    public final void onError(final M2MError m2MError) {
        // Holds no state of its own, so the single instance can serve any number of network tasks.
        M2MServiceUtil.onNetworkError(m2MError);
    }
    
    // INSTANCE is only created when the SDK is enabled, inside a start-time measurement
    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/-$$Lambda$M2MServiceUtil$4atpOjQhTzE1i_XQWhBxERnbSj4;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            final StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m",
                    "Lcom/nortafen/m2m/internal/-$$Lambda$M2MServiceUtil$4atpOjQhTzE1i_XQWhBxERnbSj4;-><clinit>()V");
            initStatics();
            instance.stopMeasure("Lcom/nortafen/m2m/internal/-$$Lambda$M2MServiceUtil$4atpOjQhTzE1i_XQWhBxERnbSj4;-><clinit>()V");
        }
    }
}
