/*
 * A checked exception of the network layer, which may carry the NetworkRequest answer that caused
 * it.
 */
package me.lorlato.internal.network;

/**
 * Checked error of the network layer; keeps the answer it came with, if any.
 */
public class KiipException extends Exception {
    /**
     * Null unless the exception was built from an answer; the cause constructor keeps the cause
     * but no answer.
     */
    public final NetworkRequest networkRequest;

    public KiipException() {
        this.networkRequest = null;
    }

    public KiipException(NetworkRequest req) {
        this.networkRequest = req;
    }

    public KiipException(Throwable cause) {
        super(cause);
        this.networkRequest = null;
    }
}
