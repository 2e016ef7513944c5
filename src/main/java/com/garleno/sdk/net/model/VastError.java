/*
 * Lists the VAST error kinds that an ErrorEvent can carry.
 */
package com.garleno.sdk.net.model;

/**
 * VAST errors the SDK reports.
 */
public enum VastError {
    TrackingError
}
