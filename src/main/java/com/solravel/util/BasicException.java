/*
 * Unchecked exception carrying only a message; Utils.customException builds it.
 */
package com.solravel.util;

public class BasicException extends RuntimeException {
    public BasicException(String message) {
        super(message);
    }
}
