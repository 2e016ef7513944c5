package com.dorvofen.core.exceptions;

/**
 * Exception thrown for failing to encrypt data
 */
public class EncryptionException extends Exception {

    /**
     * Bumping this value makes serialized instances written under the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    public EncryptionException(String detailMessage) {
        super(detailMessage);
    }
}
