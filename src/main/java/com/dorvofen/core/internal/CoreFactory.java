/*
 * Lazily creates the core's one AnalyticsCache, backed by CoreProvider, and its one Connectivity,
 * and keeps each for the life of the process.
 */
package com.dorvofen.core.internal;

/**
 * Hands out the core's single analytics cache and connectivity helper.
 */
final class CoreFactory {

    private static AnalyticsCache mAnalyticsCache;
    private static ConnectivityI mConnectivity;

    /**
     * The method is synchronized, so two first calls at the same time still create only one
     * instance. Every later call returns that same object.
     */
    static synchronized AnalyticsCache getAnalyticsCache() {
        if (mAnalyticsCache == null) {
            mAnalyticsCache = new CoreProvider();
        }
        return mAnalyticsCache;
    }

    static synchronized ConnectivityI getConnectivity() {
        if (mConnectivity == null) {
            mConnectivity = new Connectivity();
        }
        return mConnectivity;
    }
}
