/*
 * The raw answer from Network: a status code and the body bytes.
 */
package me.lorlato.internal.network;

/**
 * What the network answered for a request: its status code and body.
 */
public class NetworkRequest {
    public final int statusCode;
    /**
     * The array is stored as given, not copied.
     */
    public final byte[] data;

    public NetworkRequest(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        this.data = data;
    }
}
