/*
 * Tracks one status per provider key in a single process-wide map: initializing, failed or ready.
 * Writes are serialized on one lock object. A key that was never registered counts as initialized,
 * and a key that is already ready stays ready when setMustInitialize is called again.
 */
package com.solravel.ads;

import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
public class AdProvider {

    private static final String STATUS_INIT = "initializing";
    private static final String STATUS_FAILED = "failed";
    private static final String STATUS_READY = "ready";

    private static final Object initializedLock = new Object();
    private static final HashMap sReadyStatus = new HashMap<>();

    public static void setMustInitialize(String providerKey) {
        synchronized (initializedLock) {
            String status = (String)sReadyStatus.get(providerKey);
            // Only an unknown or not-yet-ready key moves to initializing, so a failed key starts
            // over at initializing.
            if (status == null || !status.equals(STATUS_READY)) {
                sReadyStatus.put(providerKey, STATUS_INIT);
            }
        }
    }

    public static void setDidInitialize(String providerKey) {
        synchronized (initializedLock) {
            sReadyStatus.put(providerKey, STATUS_READY);
        }
    }

    public static void setFailedToInitialize(String providerKey) {
        synchronized (initializedLock) {
            sReadyStatus.put(providerKey, STATUS_FAILED);
        }
    }

    public static boolean isInitializing(String providerKey) {
        String status = (String)sReadyStatus.get(providerKey);
        return status != null && status.equals(STATUS_INIT);
    }

    public static boolean didInitialize(String providerKey) {
        String status = (String)sReadyStatus.get(providerKey);
        // A null status returns true, so a key that was never registered reports as initialized.
        return status == null || status.equals(STATUS_READY);
    }

}
