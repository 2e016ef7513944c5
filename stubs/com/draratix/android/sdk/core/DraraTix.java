// Stand-in for the DraraTix SDK's core: initialize succeeds for a distributor id, and placements
// load an ad only once it is initialized and while the device is online.
package com.draratix.android.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.placement.Placement;

import java.util.HashMap;
import java.util.Map;

public class DraraTix {

    public static final DraraTix INSTANCE = new DraraTix();

    private final Map<String, Placement> mPlacements = new HashMap<>();
    private Context mContext;

    public void initialize(Context context, String distributorId, String userId, ConsentStatus consentStatus,
                           DraraTixIf.DraraTixInitializationListener listener) {
        boolean valid = distributorId != null && !distributorId.isEmpty();
        if (valid) {
            mContext = context;
        }
        new Handler(Looper.getMainLooper()).post(valid ? listener::initializationComplete : listener::initializationFailed);
    }

    public boolean isInitialized() {
        return mContext != null;
    }

    public Context getContext() {
        return mContext;
    }

    public Placement getPlacement(String name) {
        Placement placement = mPlacements.get(name);
        if (placement == null) {
            placement = new Placement(name);
            mPlacements.put(name, placement);
        }
        return placement;
    }
}
