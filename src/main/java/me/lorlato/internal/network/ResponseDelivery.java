/*
 * The contract that ExecutorDelivery implements for the dispatchers.
 */
package me.lorlato.internal.network;

/**
 * Hands a parsed answer or an error back to its request.
 */
public interface ResponseDelivery {
    <T> void postResponse(Request2<T> request, T response);

    /**
     * Called instead of postResponse when performing or parsing the request fails.
     */
    void postError(Request2<?> request, KiipException error);
}
