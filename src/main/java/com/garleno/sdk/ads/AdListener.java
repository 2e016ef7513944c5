package com.garleno.sdk.ads;

/**
 * Listener of an ad; each ad type has its own kind.
 */
public interface AdListener {
}
