/*
 * The base for a typed request. Subclasses supply parsing and the two delivery methods. The queue
 * sets the sequence and the owning queue, and finish reports back to that queue after delivery.
 * compareTo orders requests by sequence.
 */
package me.lorlato.internal.network;

import android.util.Log;

/**
 * One request of the queue: its URL, the answer parser and the delivery of the parsed answer.
 * Requests are served in the order they were added.
 */
public abstract class Request2<T> implements Comparable<Request2<T>> {
    private final String url;
    private RequestQueue requestQueue;
    /**
     * Stays 0 until the queue sets it, so requests that were never given a sequence compare as
     * equal.
     */
    private int sequence;

    public Request2(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void addMarker(String tag) {
        // Logged at verbose level under the tag KiipRequest, together with the URL.
        Log.v("KiipRequest", tag + " " + url);
    }

    /**
     * Answers are cached unless a request says otherwise.
     */
    public boolean shouldCache() {
        return true;
    }

    protected abstract T parseNetworkResponse(NetworkRequest response) throws KiipException;

    protected abstract void deliverResponse(T response);

    protected abstract void deliverError(KiipException error);

    void finish(String tag) {
        addMarker(tag);
        if (requestQueue != null) {
            // Null when the request was never attached to a queue; in that case finishing only
            // logs.
            requestQueue.finish(this);
        }
    }

    @Override
    public int compareTo(Request2<T> other) {
        // For sequences 3 and 5 this returns -2, so the earlier request sorts first; the
        // subtraction gives the right sign as long as the two sequences differ by less than 2^31.
        return sequence - other.sequence;
    }
}
