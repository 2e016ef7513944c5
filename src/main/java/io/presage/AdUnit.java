/*
 * Wraps only the ad unit id that the caller requested.
 */
package io.presage;

/**
 * The ad unit an ad was served for.
 */
public final class AdUnit {
    private final String id;

    public AdUnit(String id) {
        this.id = id;
    }

    public final String getId() {
        return this.id;
    }
}
