/*
 * Exposes the opt-in and mode flags of the SDK's configuration to the app.
 */
package com.nortafen.m2m;

/**
 * The SDK's configuration as M2MBeaconMonitor.getConfig hands it to the app.
 */
public interface M2MConfig {

    boolean isOptedInForGeofencing();

    boolean isOptedInForPush();

    boolean isWaitForReady();

    boolean isDemoModeOn();
}
