package com.ai.http.network;

/**
 * A callback registered on an HttpRequest for its response of type T.
 */
public interface Callback<T> {
}
