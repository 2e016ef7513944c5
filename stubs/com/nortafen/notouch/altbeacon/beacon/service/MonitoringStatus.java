// Stand-in for the repackaged BLE beacon library (altbeacon): the per-application monitoring state lock.
package com.nortafen.notouch.altbeacon.beacon.service;

import android.content.Context;

public class MonitoringStatus {
    private static final MonitoringStatus INSTANCE = new MonitoringStatus();

    /**
     * Ignores the context, which altbeacon keeps to save monitoring state.
     */
    public static MonitoringStatus getInstanceForApplication(Context context) {
        return INSTANCE;
    }
}
