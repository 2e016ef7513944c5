/*
 * Reads device state from KeyguardManager and PowerManager on every call; nothing is cached.
 */
package io.presage.core;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * Whether the device is locked, and whether it is idle (its screen is off).
 */
public final class DeviceStateChecker {
    private DeviceStateChecker() {
    }

    public static boolean isDeviceLocked(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    public static boolean isDeviceIdle(Context context) {
        // isInteractive is false once the screen goes off, so idle here means screen off, not the
        // system's doze state.
        return !((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }
}
