/*
 * Keeps one progress listener per media URL in a shared synchronized table, and passes precache
 * progress from PrecacheRunnable on to it.
 */
package com.dorvofen.advertising.internal.cache;

import com.dorvofen.advertising.PwAdCacheListener;
import com.safedk.android.internal.special.SpecialsBridge;

import java.util.Hashtable;

public final class PrecacheClients {

    private static final String TAG = "PrecacheClients";
    // Hashtable is synchronized
    private static Hashtable<String, PwAdCacheListener> cacheListeners = new Hashtable<String, PwAdCacheListener>();


    /* Add a cache listener to listen precache completions for the url */
    public static void addListener(String url, PwAdCacheListener pwAdCacheListener) {
        // A null URL or listener is ignored; a second listener for the same URL replaces the
        // first.
        if (url != null && pwAdCacheListener != null) {
            SpecialsBridge.hashtablePut(cacheListeners, url, pwAdCacheListener);
        }
    }


    static void broadcastCacheCompletion(String url, int percentsAvailable) {
        PwAdCacheListener cacheListener = (PwAdCacheListener) SpecialsBridge.hashtableGet(cacheListeners, url);

        // URLs with no listener are skipped; progress is always reported, and completion only at
        // 100 percent.
        if (cacheListener != null) {
            cacheListener.onCacheProgress(percentsAvailable);
            if (percentsAvailable == 100) {
                cacheListener.onCacheCompleted();
            }
        }
    }
}
