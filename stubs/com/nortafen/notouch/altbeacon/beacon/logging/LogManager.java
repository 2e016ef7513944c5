// Stand-in for the repackaged BLE beacon library (altbeacon): holds the library's logger.
package com.nortafen.notouch.altbeacon.beacon.logging;

public final class LogManager {
    private static Object logger;

    /**
     * Nothing reads the stored logger here, unlike altbeacon, which logs through it.
     */
    public static void setLogger(Object newLogger) {
        logger = newLogger;
    }
}
