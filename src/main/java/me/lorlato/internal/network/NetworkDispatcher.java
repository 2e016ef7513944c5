/*
 * The second stage of the pipeline, fed by the requests CacheDispatcher could not answer. Each
 * request is performed through Network and parsed. The answer is stored in the Cache under the
 * request's URL when shouldCache allows, and then the parsed result is delivered. A KiipException
 * from any step is delivered as an error, and quit works as it does in CacheDispatcher.
 */
package me.lorlato.internal.network;

import java.util.concurrent.BlockingQueue;

/**
 * Thread serving the network queue: performs each request, stores the answer of a cacheable one
 * and delivers the parsed answer or the error.
 */
public class NetworkDispatcher extends Thread {
    private final BlockingQueue<Request2<?>> networkQueue;
    private final Network network;
    private final Cache cache;
    private final ResponseDelivery delivery;
    private volatile boolean quit = false;

    public NetworkDispatcher(BlockingQueue<Request2<?>> networkQueue, Network network, Cache cache, ResponseDelivery delivery) {
        this.networkQueue = networkQueue;
        this.network = network;
        this.cache = cache;
        this.delivery = delivery;
    }

    public void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            try {
                perform(networkQueue.take());
            } catch (InterruptedException e) {
                // quit() interrupts the wait; the loop checks the flag
            }
        }
    }

    private <T> void perform(Request2<T> request) {
        request.addMarker("network-queue-take");
        try {
            NetworkRequest answer = network.performRequest(request);
            // Parsing comes before caching, so an answer that fails to parse is never stored, and
            // the next request for that URL goes to the network again.
            T parsed = request.parseNetworkResponse(answer);
            if (request.shouldCache()) {
                // This is the same URL key that CacheDispatcher looks up, so a later request for
                // this URL is a cache hit.
                cache.put(request.getUrl(), answer);
            }
            delivery.postResponse(request, parsed);
        } catch (KiipException e) {
            // Only KiipException is caught; any other exception leaves run and ends this thread.
            delivery.postError(request, e);
        }
    }
}
