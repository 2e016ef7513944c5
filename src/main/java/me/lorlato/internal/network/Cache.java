/*
 * A cache keyed by string; the dispatchers use a request's URL as the key.
 */
package me.lorlato.internal.network;

/**
 * Stores answers by cache key; get returns null for a key it does not hold.
 */
public interface Cache {
    NetworkRequest get(String key);

    void put(String key, NetworkRequest entry);
}
