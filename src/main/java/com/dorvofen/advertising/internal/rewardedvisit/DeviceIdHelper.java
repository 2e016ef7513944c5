/*
 * Looks up the advertising id that rewarded visit attributes are sent under.
 */
package com.dorvofen.advertising.internal.rewardedvisit;

import android.content.Context;

import com.dorvofen.advertising.internal.DeviceCapabilities;

/**
 * The device id the rewarded visit attributes are sent under: the advertising id.
 */
public class DeviceIdHelper {

    private final Context context;

    public DeviceIdHelper(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        DeviceCapabilities.AdvertisingInfo info = DeviceCapabilities.getAdvertiserInfo(context);
        // Null when DeviceCapabilities gives no advertising info for the device.
        return info != null ? info.getId() : null;
    }
}
