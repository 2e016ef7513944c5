package com.dorvofen.advertising;

/**
 * Listener interface for ad caching progress.
 *
 * @deprecated
 */
@Deprecated
public interface PwAdCacheListener {

    /**
     * Notifies the listener that an individual ad was successfully cached.
     *
     * @param percentage The percentage progress of this caching operation.
     */
    void onCacheProgress(int percentage);

    /**
     * Notifies the listener that all ads passed to the caching operation are done caching.
     */
    void onCacheCompleted();

}
