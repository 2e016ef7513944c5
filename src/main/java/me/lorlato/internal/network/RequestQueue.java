/*
 * Accepts requests and hands them to background dispatchers. Requests that should be cached go to
 * the cache queue, and the rest go straight to the network queue. start() builds one
 * CacheDispatcher and threadPoolSize NetworkDispatchers that share both priority queues, the cache
 * and the response delivery, and it starts each one through KiipThreadBridge. add() links each
 * request to this queue, gives it a rising sequence number and tracks it in currentRequests until
 * finish() removes it and notifies the finished listeners.
 */
package me.lorlato.internal.network;

import android.os.Handler;
import android.os.Looper;

import com.safedk.android.internal.partials.KiipThreadBridge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {
    /**
     * Because incrementAndGet starts from 0, the first request added gets sequence 1, the second
     * gets 2, and so on.
     */
    private final AtomicInteger sequenceGenerator = new AtomicInteger();
    private final Set<Request2<?>> currentRequests = new HashSet<>();
    /**
     * Without a comparator, a PriorityBlockingQueue orders its elements by their natural ordering,
     * so Request2 must be Comparable.
     */
    private final PriorityBlockingQueue<Request2<?>> cacheQueue = new PriorityBlockingQueue<>();
    private final PriorityBlockingQueue<Request2<?>> networkQueue = new PriorityBlockingQueue<>();
    private final List<RequestFinishedListener> finishedListeners = new ArrayList<>();
    private final Cache cache;
    private CacheDispatcher cacheDispatcher;
    private final Network network;
    private final NetworkDispatcher[] networkDispatchers;
    private final ResponseDelivery responseDelivery;

    public interface RequestFinishedListener<T> {
        void onRequestFinished(Request2<T> request);
    }

    public RequestQueue(Cache cache2, Network network2, int threadPoolSize, ResponseDelivery delivery) {
        this.cache = cache2;
        this.network = network2;
        // The array stays full of nulls until start() fills it. A size of 0 means no network
        // dispatchers, and a negative size throws NegativeArraySizeException.
        this.networkDispatchers = new NetworkDispatcher[threadPoolSize];
        this.responseDelivery = delivery;
    }

    public RequestQueue(Cache cache2, Network network2, int threadPoolSize) {
        // Responses are delivered through an ExecutorDelivery built on a Handler for the main
        // looper.
        this(cache2, network2, threadPoolSize, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    }

    public RequestQueue(Cache cache2, Network network2) {
        // Uses a default pool of 4 network dispatchers.
        this(cache2, network2, 4);
    }

    public void start() {
        // Calling stop() first means a repeated start() asks the earlier dispatchers to quit
        // before they are replaced.
        stop();
        this.cacheDispatcher = new CacheDispatcher(this.cacheQueue, this.networkQueue, this.cache, this.responseDelivery);
        KiipThreadBridge.threadStart(this.cacheDispatcher);
        for (int i = 0; i < this.networkDispatchers.length; i++) {
            NetworkDispatcher networkDispatcher = new NetworkDispatcher(this.networkQueue, this.network, this.cache, this.responseDelivery);
            this.networkDispatchers[i] = networkDispatcher;
            KiipThreadBridge.threadStart(networkDispatcher);
        }
    }

    public void stop() {
        if (this.cacheDispatcher != null) {
            this.cacheDispatcher.quit();
        }
        // Entries are null before the first start(), so they are skipped.
        for (NetworkDispatcher networkDispatcher : this.networkDispatchers) {
            if (networkDispatcher != null) {
                networkDispatcher.quit();
            }
        }
    }

    public int getSequenceNumber() {
        return this.sequenceGenerator.incrementAndGet();
    }

    public Cache getCache() {
        return this.cache;
    }

    public <T> Request2<T> add(Request2<T> request) {
        // The request is linked to this queue before it is put on either queue, so a dispatcher
        // never takes a request that is not yet linked.
        request.setRequestQueue(this);
        // currentRequests is a plain HashSet. Both add and finish synchronize on the set itself
        // before changing it.
        synchronized (this.currentRequests) {
            this.currentRequests.add(request);
        }
        request.setSequence(getSequenceNumber());
        request.addMarker("add-to-queue");
        if (request.shouldCache()) {
            this.cacheQueue.add(request);
            return request;
        }
        this.networkQueue.add(request);
        return request;
    }

    <T> void finish(Request2<T> request) {
        synchronized (this.currentRequests) {
            this.currentRequests.remove(request);
        }
        // The listeners run while the lock on the list is held, one after another, on whichever
        // thread calls finish.
        synchronized (this.finishedListeners) {
            for (RequestFinishedListener<T> finished : this.finishedListeners) {
                finished.onRequestFinished(request);
            }
        }
    }
}
