// Stand-in for the repackaged BLE beacon library (altbeacon): logger factory.
package com.nortafen.notouch.altbeacon.beacon.logging;

public final class Loggers {
    /**
     * Gives a string here, not an altbeacon logger.
     */
    public static Object verboseLogger() {
        return "verbose";
    }
}
