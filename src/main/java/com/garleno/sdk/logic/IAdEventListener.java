package com.garleno.sdk.logic;

/**
 * Listener of an ad view's internal events.
 */
public interface IAdEventListener {
}
