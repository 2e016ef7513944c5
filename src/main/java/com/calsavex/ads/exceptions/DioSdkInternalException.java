/*
 * Checked exception for internal failures, such as unusable VAST data.
 */
package com.calsavex.ads.exceptions;

public class DioSdkInternalException extends Exception {
    public DioSdkInternalException(String message) {
        super(message);
    }
}
