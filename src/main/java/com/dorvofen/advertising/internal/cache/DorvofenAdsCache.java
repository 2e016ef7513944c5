/*
 * Keeps one process-wide cache object that puts a local HTTP proxy cache server in front of media
 * URLs, so each file is downloaded once and later plays come from disk. configureCache clamps the
 * size, picks a folder on external storage when write permission is granted and storage is
 * mounted, or an app-private folder otherwise, and then builds the proxy and a cached thread pool.
 * While caching is on, getCacheUrl rewrites a URL to its proxy form. startCaching hands a
 * PrecacheRunnable to the pool, and cleanUp shuts everything down and clears the singleton.
 */
package com.dorvofen.advertising.internal.cache;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.dorvofen.core.PwLog;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DorvofenAdsCache {

    static final long ZERO_CACHE_SIZE = 0L;
    static final long DEFAULT_CACHE_SIZE= 256 * 1024 * 1024; // 256MB
    /**
     * Bounds used by setCacheSize to clamp and by isValidMaxCacheSize to check; 2000 * 1024 * 1024
     * is 2,097,152,000, which still fits in an int before widening to long.
     */
    static final long MIN_CACHE_SIZE = 50 * 1024 * 1024;		// 50MB
    static final long MAX_CACHE_SIZE= 2000 * 1024 * 1024; // 2000MB

    private static final String TAG = "DorvofenAdsCache";
    private static final String CACHE_FOLDER_NAME = "DorvofenAdsCache";

    /**
     * Guards creation of the singleton so two threads calling getDorvofenVideoCache at once cannot
     * build two instances.
     */
    private static final Object lock = new Object();
    private static DorvofenAdsCache dorvofenAdsCache = null;
    private Context context = null;
    private HttpProxyCacheServer httpProxyCacheServer = null;
    private File cacheFolder = null;
    private boolean cacheEnabled = false;
    /**
     * -1 means not configured yet and is restored when configuration fails; 0 means caching was
     * turned off on purpose.
     */
    private long cacheSize = -1;
    /**
     * Created with the proxy in getProxy, so it stays null until configureCache succeeds.
     */
    private ExecutorService precachingThreadPool = null;


    private DorvofenAdsCache(Context con) {
        this.context = con;
    }


    /**
     * a singleton instance of DorvofenAdsCache to be used
     *
     * @param context
     * @return
     */
    public static DorvofenAdsCache getDorvofenVideoCache(Context context) {
        synchronized (lock) {
            // Only the first caller's context is kept; later calls get the existing instance
            // whatever context they pass, until cleanUp clears it.
            if (dorvofenAdsCache == null) {
                dorvofenAdsCache = new DorvofenAdsCache(context);
            }
        }
        return dorvofenAdsCache;
    }


    public boolean isInitialized() {
        return dorvofenAdsCache != null;
    }


    /**
     * Initialize the cache
     */
    public void configureCache(long cacheSize) throws IllegalStateException{
        // Acts only while caching is off and the size is positive; once enabled, another positive
        // call changes nothing, not even the size. Example: configureCache(10 MB) stores 50 MB
        // after clamping.
        if (!cacheEnabled && cacheSize > 0L) {
            try {
                setCacheSize(cacheSize);
                PwLog.d(TAG, "\n\nNew Cache Init request, requested size= " + cacheSize + " Validated size= " + this.cacheSize);
                if (canWriteToExternalStorage()) {
                    String extCacheFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + CACHE_FOLDER_NAME;
                    cacheFolder = new File(extCacheFolderPath);
                } else {
                    cacheFolder = context.getDir(CACHE_FOLDER_NAME, Context.MODE_PRIVATE);
                }

                // getProxy reads cacheSize and cacheFolder, so both must be set above before this
                // call.
                httpProxyCacheServer = getProxy();
                PwLog.d(TAG, "Cache Created, Location=" + cacheFolder.toString() + ", Max Size=" + this.cacheSize + " bytes");
                cacheEnabled = true;
            }
            catch (Exception e) {
                // Failure restores the unconfigured state (-1, disabled) and rethrows with the
                // original exception as cause, so a caller can retry with another size.
                this.cacheSize = -1;
                cacheEnabled = false;
                PwLog.d(TAG, "Cache NOT enabled. Error=" +e.getMessage());
                throw new IllegalStateException(e.getMessage(), e);
            }
        } else if(cacheSize <= 0L) {
            setCacheSize(ZERO_CACHE_SIZE);
            cacheEnabled = false;
        }
}


    /**
     * True only when WRITE_EXTERNAL_STORAGE is granted at runtime and the storage state is exactly
     * MEDIA_MOUNTED; a read-only mount returns false.
     */
    boolean canWriteToExternalStorage() {
        // Dangerous permission check
        int permissionWriteExternalStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
            PwLog.d(TAG, "Missing " + Manifest.permission.WRITE_EXTERNAL_STORAGE + ".");
            return false;
        } else {
            PwLog.d(TAG, Manifest.permission.WRITE_EXTERNAL_STORAGE + " present.");
            String sStorageStatus = Environment.getExternalStorageState();
            if ((sStorageStatus != null) && sStorageStatus.equals(Environment.MEDIA_MOUNTED)) {
                PwLog.d(TAG, "External Storage state mounted. Can use.");
                return true;
            } else {
                PwLog.d(TAG, "External storage not mounted..");
            }
        }
        return false;
    }


    /**
     * @return the cacheFolder
     */
    public java.io.File getCacheFolder() {
        return cacheFolder;
    }


    /**
     * @return the cacheEnabled
     */
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }


    /**
     * Clamps into the allowed range: 10 MB becomes 50 MB, 3000 MB becomes 2000 MB, 256 MB stays,
     * and 0 or less becomes 0.
     */
    void setCacheSize(long size) {
        if (size <= 0L) {
            cacheSize = ZERO_CACHE_SIZE;
        }
        else if (size < MIN_CACHE_SIZE) {
            cacheSize = MIN_CACHE_SIZE;
        }
        else if (size > MAX_CACHE_SIZE) {
            cacheSize = MAX_CACHE_SIZE;
        }
        else {
            cacheSize = size;
        }
    }


    /**
     * @return cache size in bytes
     */
    public long getCacheSize() {
        return cacheSize;
    }


    /**
     * Build the proxy url or 127.0.0.1 url to access cached media file if it is cached
     *
     * @param url
     * @return
     */
    String getCacheUrl(String url) {
        String cacheUrl = url;
        if (cacheEnabled) {
            cacheUrl = httpProxyCacheServer.getProxyUrl(url);
        }
        PwLog.d(TAG, "Original url =" + url + ", Proxy Url=" + cacheUrl);
        return cacheUrl;
    }


    /* Is ad url cached */
    boolean isUrlCached(String url) {
        // Uses the proxy without checking cacheEnabled, so configureCache must have succeeded
        // first.
        return httpProxyCacheServer.isCached(url);
    }


    /**
     * Start caching the URL in the background, unless it is already being precached.
     * @param url
     */
    void startCaching(String url) {
        if (cacheEnabled) {
            String proxyUrl = httpProxyCacheServer.getProxyUrl(url);

            // Skips URLs that a PrecacheRunnable is already streaming, so one URL is not
            // downloaded twice at once.
            if (!PrecacheRunnable.isPrecaching(url)) {
                CacheListener cacheListener = new CacheListener() {

                    @Override
                    public void onCacheAvailable(File file, String url, int percentsAvailable) {
                        // Once a file is fully cached, the proxy's trimCache is called with it.
                        if (percentsAvailable == 100) {
                            httpProxyCacheServer.trimCache(file);
                        }
                    }
                };
                httpProxyCacheServer.registerCacheListener(cacheListener, url);
                executeInPrecacheThreadPool(new PrecacheRunnable(context, url, proxyUrl));
            }
        }
    }


    /**
     * Register CacheListener for the given ad url
     * @param cacheListener
     * @param url
     */
    void registerCacheListener(CacheListener cacheListener, String url) {
        httpProxyCacheServer.registerCacheListener(cacheListener, url);
    }


    /**
     * Execute the precaching runnable in a thread if not shutdown already
     *
     * @param precachingRunnable - runnable to execute
     */
    void executeInPrecacheThreadPool(Runnable precachingRunnable) {
        // The pool is null before configureCache succeeds and refuses tasks after shutdown, so
        // both cases drop the task instead of throwing.
        if (precachingThreadPool != null && !precachingThreadPool.isShutdown()) {
            precachingThreadPool.execute(precachingRunnable);
        }
    }


    /**
     * Stops the proxy and the pool but keeps their references and cacheEnabled; cleanUp clears
     * those afterwards.
     */
    void shutdown() {
        if (httpProxyCacheServer != null) {
            httpProxyCacheServer.shutdown();
            PwLog.d(TAG, "Cache proxy shutdown complete ");
        }

        if (precachingThreadPool != null){
            precachingThreadPool.shutdown();
            PwLog.d(TAG, "Pre caching threadpool shutdown complete ");
        }
    }


    HttpProxyCacheServer getProxy() {
        HttpProxyCacheServer server = createNewProxy(new HttpProxyCacheServer.Builder(context));
        // Each call makes a new pool and replaces the reference to any earlier one.
        precachingThreadPool = Executors.newCachedThreadPool();
        return server;
    }


    private HttpProxyCacheServer createNewProxy(HttpProxyCacheServer.Builder proxyBuilder) {
        return proxyBuilder.
                maxCacheSize(cacheSize).
                fileNameGenerator(new CacheFileNameGenerator()).
                cacheDirectory(cacheFolder).
                build();
    }


    /**
     * Clean up the cache reference
     */
    public void cleanUp() {
        // Any exception is swallowed, and the fields after the failing step keep their values.
        try {
            shutdown();
            cacheEnabled = false;
            // Clearing the singleton makes the next getDorvofenVideoCache call build a fresh,
            // unconfigured instance.
            dorvofenAdsCache = null;
            httpProxyCacheServer = null;
        } catch (Exception e) {}
    }


    /** Check if the given cache size is valid
     * @param size
     * @return true if valid, false otherwise
     */
    public boolean isValidMaxCacheSize(long size) {
        // 0 is valid because it means caching off; otherwise the size must lie between 50 MB and
        // 2000 MB inclusive, so 49 MB and 2001 MB fail.
        if(size == ZERO_CACHE_SIZE || (size >= MIN_CACHE_SIZE && size <= MAX_CACHE_SIZE)){
            return true;
        }
        return false;
    }


    static class CacheFileNameGenerator implements FileNameGenerator {
        private static final String TAG = "CacheFileNameGenerator";

        @Override
        public String generate(String url) {
            int lastIndex = url.lastIndexOf(File.separator);
            String rootName = url.substring(lastIndex + 1);
            return rootName;
        }
    }
}
