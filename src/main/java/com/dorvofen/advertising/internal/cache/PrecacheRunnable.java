/*
 * Precaches one media URL by reading its proxy URL to the end, which makes the proxy download and
 * store the file. A shared static list records the URLs being streamed, and
 * DorvofenAdsCache.startCaching checks it through isPrecaching before it submits a new runnable.
 * If the proxy already holds the file, run only reports 100 percent to PrecacheClients. Otherwise
 * a listener reports completion, and CloseRunnable closes the stream and drops the URL from the
 * list.
 */
package com.dorvofen.advertising.internal.cache;

import android.content.Context;

import com.danikula.videocache.CacheListener;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.dorvofen.core.PwLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

class PrecacheRunnable implements Runnable {

    private static final String TAG = "PrecacheRunnable";
    private Context context = null;
    private String originalUrl = null;
    private String proxyUrl = null;
    private InputStream inStream = null;
    /**
     * Static synchronized methods lock PrecacheRunnable.class, the same monitor as the
     * synchronized blocks below, so all access to this list goes through one lock.
     */
    private static ArrayList<String> precacheList = new ArrayList<String>();


    PrecacheRunnable(Context con, String url, String proxyUrl) {
        this.context = con;
        this.originalUrl = url;
        this.proxyUrl = proxyUrl;
    }


    static synchronized boolean isPrecaching(String url) {
        // Synchronized like addToPrecacheList, so reads do not race with adds and removes from
        // other threads.
        return precacheList.contains(url);
    }


    static synchronized void addToPrecacheList(String url) {
        precacheList.add(url);
    }


    @Override
    public void run() {
        try {
            if (DorvofenAdsCache.getDorvofenVideoCache(context).isUrlCached(originalUrl)) {
                PrecacheClients.broadcastCacheCompletion(originalUrl, 100);
            }
            else {
                CacheListener cacheListener = new CacheListener() {
                    private int prevAvailablePercentage = 0;

                    @Override
                    public void onCacheAvailable(File file, String url, int percentsAvailable) {
                        // prevAvailablePercentage makes completion fire once, on the first move to
                        // 100, even if the proxy reports 100 again.
                        if (percentsAvailable == 100 && prevAvailablePercentage != 100) {
                            DorvofenAdsCache.getDorvofenVideoCache(context).executeInPrecacheThreadPool(new CloseRunnable());
                            PrecacheClients.broadcastCacheCompletion(url, percentsAvailable);
                        }
                        prevAvailablePercentage = percentsAvailable;
                    }
                };

                DorvofenAdsCache.getDorvofenVideoCache(context).registerCacheListener(cacheListener, originalUrl);
                URL precacheUrl = new URL(proxyUrl);
                // initiate caching by streaming
                inStream = FirebasePerfUrlConnection.openStream(precacheUrl);
                // The URL is added only after openStream returns, so a failed open leaves it off
                // the list.
                synchronized (PrecacheRunnable.class) {
                    if (!precacheList.contains(originalUrl)) {
                        addToPrecacheList(originalUrl);
                    }
                }
                // The stream is read to its end, which comes once the proxy has served the whole
                // file or has given up on a failed download. Either way the stream is then closed
                // and the url leaves the precache list, so a later precache can start.
                try {
                    byte[] buffer = new byte[8192];
                    while (inStream.read(buffer) != -1) {
                    }
                } finally {
                    // CloseRunnable may also have run from the listener; removing a URL that is
                    // already gone leaves the list unchanged.
                    new CloseRunnable().run();
                }
            }
        } catch (IOException e) {
            PwLog.w(TAG, e.getMessage());
        }
    }


    class CloseRunnable implements Runnable {
        private static final String TAG = "CloseRunnable";

        @Override
        public void run() {
            // inStream is still null if the listener fires before openStream returns, and then
            // nothing is closed or removed.
            if (inStream != null) {
                try {
                    inStream.close();
                    synchronized (PrecacheRunnable.class) {
                        // The URL leaves the list only when close returns normally.
                        precacheList.remove(originalUrl);
                    }
                } catch (IOException e) {
                    PwLog.w(TAG, e.getMessage());
                }
            }
        }
    }
}
