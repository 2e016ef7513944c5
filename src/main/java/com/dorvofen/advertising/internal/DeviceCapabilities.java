/*
 * Looks up the Play services advertising id and wraps it with its limit-tracking flag in an
 * immutable holder. Any failure is logged and no holder is returned, so callers must be ready for
 * that.
 */
package com.dorvofen.advertising.internal;

import android.content.Context;

import com.dorvofen.core.PwLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * What the device offers to ad requests.
 */
public final class DeviceCapabilities {

    private static final String TAG = "DeviceCapabilities";

    /**
     * The advertising id and its limit flag from Play services, or null when they are not
     * available.
     */
    public static AdvertisingInfo getAdvertiserInfo(Context context) {
        try {
            // getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread; the
            // catch below turns that into the same empty result.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return new AdvertisingInfo(info.getId(), info.isLimitAdTrackingEnabled());
        } catch (Exception e) {
            PwLog.w(TAG, "Advertising id not available: " + e.getMessage());
            return null;
        }
    }

    public static final class AdvertisingInfo {
        private final String mId;
        private final boolean mLimitAdTrackingEnabled;

        AdvertisingInfo(String id, boolean limitAdTrackingEnabled) {
            mId = id;
            mLimitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimitAdTrackingEnabled;
        }
    }
}
