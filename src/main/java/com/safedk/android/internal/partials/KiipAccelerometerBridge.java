package com.safedk.android.internal.partials;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.safedk.android.utils.Logger;

/**
 *
 * Partial Bridge class for handling me.kiip package calls to: registerListener
 * Returning a safe values if needed (using the classes existing in the package namespace)
 */
public class KiipAccelerometerBridge {

    /**
     * Package whose accelerometer permission is checked.
     */
    private static String enabledPkg = "me.lorlato";
    /**
     * Partial Bridge: sensorManagerRegisterListener method, blocks accelerometer listeners when the accelerometer is disabled.
     * @param targetInstance is the SensorManager value.
     * @param listener is the listener for the sensor events.
     * @param sensor is the sensor to register for.
     * @param samplingPeriodUs is the sampling period of the sensor.
     * @return false - if the accelerometer is disabled and the sensor is an accelerometer, else - the result of registerListener.
     */
    public static boolean sensorManagerRegisterListener(SensorManager targetInstance, SensorEventListener listener, Sensor sensor, int samplingPeriodUs)
    {
        Logger.d("KiipAccelerometer|SafeDK: Partial-Accelerometer> Lcom/safedk/android/internal/partials/KiipAccelerometerBridge;->sensorManagerRegisterListener(Landroid/hardware/SensorManager;Landroid/hardware/SensorEventListener;Landroid/hardware/Sensor;I)Z");
        // Only accelerometer sensors are refused; other sensors register normally even when the
        // accelerometer is disabled.
        if(!AccelerometerBridge.isAccelerometerEnabled(enabledPkg))
        {
            if(AccelerometerBridge.isSensorAccelerometer(sensor))
            {
                // false is registerListener's own failure value, so callers treat this like a
                // failed registration and no listener is attached.
                return false;
            }
        }
        return targetInstance.registerListener(listener, sensor, samplingPeriodUs);
    }
}
