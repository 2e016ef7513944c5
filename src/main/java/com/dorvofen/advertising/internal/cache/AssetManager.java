package com.dorvofen.advertising.internal.cache;

import android.content.Context;
import android.net.Uri;

import com.dorvofen.core.PwLog;

/**
 * Each getInstance call builds a new wrapper, but all instances share one static DorvofenAdsCache
 * singleton.
 */
public class AssetManager {

    public static final String TAG = "PwAdsAssetManager";
    private static DorvofenAdsCache phunCache = null;
    private Context mContext;


    /**
     * Get a handle to AssetManager instance
     * @param context
     * @return AssetManager instance
     */
    public static AssetManager getInstance(Context context) {
        return new AssetManager(context);
    }


    private AssetManager(Context context) {
        mContext = context;
        phunCache = DorvofenAdsCache.getDorvofenVideoCache(context);

        /* Enable caching process with default size only when it was not disabled already */
        if (phunCache.getCacheSize() != 0) {
            try {
                phunCache.configureCache(DorvofenAdsCache.DEFAULT_CACHE_SIZE);
            }
            catch (IllegalStateException e) {
                PwLog.w(TAG, "Cache initialization failed: " + e.getMessage());
                PwLog.w(TAG, "Disabling Cache. Please bypass 127.0.0.1 if mobile/wifi connection is using proxy.");
                // If the proxy cannot start, the size is set to zero so later instances skip
                // setup, and getCacheUrl hands back the plain url.
                phunCache.configureCache(DorvofenAdsCache.ZERO_CACHE_SIZE);
            }
        }
    }


    /**
     * Returns the asset's URI. If caching is enabled, it will be built based on the local cache.
     * If not, it will be the given URL.
     *
     * @param url - String url for a media
     * @return Asset URI based on the given url
     */
    public Uri getAssetUri(String url) {
        Uri uri;
        String cacheStr = phunCache.getCacheUrl(url);

        // getCacheUrl returns the input url when caching is off, so this branch only runs for a
        // null url.
        if (cacheStr == null) {
            uri = Uri.parse(url);
        } else {
            uri = Uri.parse(cacheStr);
        }
        PwLog.d(TAG, "AssetManager: Returning Uri: " + uri.toString());
        return uri;
    }


    /**
     * Tries to cache the url (if not cached already)
     *
     * @param url - String url of the media
     */
    public void startCaching(String url) {
        phunCache.startCaching(url);
    }

}
