/*
 * The unchecked counterpart of KiipException, with the same optional NetworkRequest.
 */
package me.lorlato.internal.network;

/**
 * Unchecked error of the network layer; keeps the answer it came with, if any.
 */
public class KiipRuntimeException extends RuntimeException {
    /**
     * Null when the no-argument constructor is used.
     */
    public final NetworkRequest networkRequest;

    public KiipRuntimeException() {
        this.networkRequest = null;
    }

    public KiipRuntimeException(NetworkRequest req) {
        this.networkRequest = req;
    }
}
