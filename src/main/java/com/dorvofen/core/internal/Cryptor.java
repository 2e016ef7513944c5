/*
 * Makes the Base64 HMAC-SHA256 signature that goes into the X-Auth header.
 */
package com.dorvofen.core.internal;

import android.util.Base64;

import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request data for the X-Auth header.
 */
class Cryptor {

    private static final String ALGORITHM = "HmacSHA256";

    /**
     * The HMAC-SHA256 of the data with the key, Base64 encoded.
     */
    String hash(String data, String key) throws SignatureException {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            // Both the key and the data are turned into UTF-8 bytes, so the same strings always
            // give the same signature.
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
            // NO_WRAP keeps the Base64 on one line with no line breaks, which a header value
            // needs.
            return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Every failure ends up as this one checked exception, whether the algorithm is
            // missing, the key is bad or the encoding fails.
            throw new SignatureException("Failed to generate HMAC: " + e.getMessage());
        }
    }
}
