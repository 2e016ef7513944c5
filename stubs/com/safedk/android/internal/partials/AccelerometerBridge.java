// Stand-in for the SafeDK monitor: accelerometer access is open to every SDK.
package com.safedk.android.internal.partials;

import android.hardware.Sensor;

public class AccelerometerBridge {
    public static boolean isAccelerometerEnabled(String sdk) {
        return true;
    }

    public static boolean isSensorAccelerometer(Sensor sensor) {
        return sensor != null && sensor.getType() == Sensor.TYPE_ACCELEROMETER;
    }
}
