/*
 * The transport contract that NetworkDispatcher uses; failures come back as KiipException.
 */
package me.lorlato.internal.network;

/**
 * Performs a request and returns the answer, or throws the error it met.
 */
public interface Network {
    NetworkRequest performRequest(Request2<?> request) throws KiipException;
}
