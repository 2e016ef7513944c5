/*
 * decode returns its argument unchanged, including null.
 */
package io.presage.core;

/**
 * Hands back the string it is given: no string is decoded.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String value) {
        return value;
    }
}
