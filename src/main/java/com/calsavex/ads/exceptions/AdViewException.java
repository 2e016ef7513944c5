/*
 * Checked exception thrown when an ad has no view to return.
 */
package com.calsavex.ads.exceptions;

public class AdViewException extends Exception {
    public AdViewException(String message) {
        super(message);
    }
}
