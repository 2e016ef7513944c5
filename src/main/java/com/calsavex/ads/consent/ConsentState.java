/*
 * A user's consent decision: not yet known, granted or denied.
 */
package com.calsavex.ads.consent;

public enum ConsentState {
    UNKNOWN, GRANTED, DENIED
}
