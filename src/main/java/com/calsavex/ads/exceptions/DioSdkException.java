/*
 * Checked exception that carries only a message and no cause.
 */
package com.calsavex.ads.exceptions;

public class DioSdkException extends Exception {
    public DioSdkException(String message) {
        super(message);
    }
}
