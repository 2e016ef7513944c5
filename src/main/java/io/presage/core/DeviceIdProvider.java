/*
 * Supplies a random id made once per process, and the display size in pixels as "widthxheight".
 */
package io.presage.core;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * The device id of this run of the SDK and the screen's size.
 */
public final class DeviceIdProvider {
    /**
     * The id is generated when the class loads and is never stored, so each process start gives a
     * new id.
     */
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    private DeviceIdProvider() {
    }

    public static String getDeviceId() {
        return DEVICE_ID;
    }

    public static String getScreenInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For a display 1080 pixels wide and 2340 high, this gives "1080x2340".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
