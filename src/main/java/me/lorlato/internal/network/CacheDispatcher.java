/*
 * The first stage of the request pipeline. Each request taken from the cache queue is looked up in
 * the Cache by its URL. On a hit, the stored answer is parsed and delivered through
 * ResponseDelivery at once. On a miss, the request moves to the network queue that
 * NetworkDispatcher serves. The thread loops until quit is called.
 */
package me.lorlato.internal.network;

import java.util.concurrent.BlockingQueue;

/**
 * Thread serving the cache queue: a request whose answer the cache holds is delivered from it,
 * any other goes on to the network queue.
 */
public class CacheDispatcher extends Thread {
    private final BlockingQueue<Request2<?>> cacheQueue;
    private final BlockingQueue<Request2<?>> networkQueue;
    private final Cache cache;
    private final ResponseDelivery delivery;
    /**
     * Volatile, so a quit called from another thread is seen by the loop.
     */
    private volatile boolean quit = false;

    public CacheDispatcher(BlockingQueue<Request2<?>> cacheQueue, BlockingQueue<Request2<?>> networkQueue, Cache cache, ResponseDelivery delivery) {
        this.cacheQueue = cacheQueue;
        this.networkQueue = networkQueue;
        this.cache = cache;
        this.delivery = delivery;
    }

    public void quit() {
        quit = true;
        // The interrupt wakes a blocked take, so the loop reaches the flag check instead of
        // waiting for the next request.
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            try {
                Request2<?> request = cacheQueue.take();
                NetworkRequest entry = cache.get(request.getUrl());
                if (entry == null) {
                    request.addMarker("cache-miss");
                    // This put blocks: with a bounded queue it waits for room, and an interrupt
                    // here leaves the taken request in neither queue.
                    networkQueue.put(request);
                } else {
                    request.addMarker("cache-hit");
                    // A hit is parsed again on every delivery, because the cache keeps raw
                    // answers, not parsed ones.
                    deliver(request, entry);
                }
            } catch (InterruptedException e) {
                // quit() interrupts the wait; the loop checks the flag
            }
        }
    }

    private <T> void deliver(Request2<T> request, NetworkRequest entry) {
        try {
            // A cached answer that fails to parse is delivered as an error; the request is not
            // sent on to the network.
            delivery.postResponse(request, request.parseNetworkResponse(entry));
        } catch (KiipException e) {
            delivery.postError(request, e);
        }
    }
}
