/*
 * Carries the ad server's answer body as text, ready for AdResponseParser.
 */
package io.presage;

public final class AdResultSuccess extends AdResult {
    private final String payload;

    public AdResultSuccess(String payload) {
        this.payload = payload;
    }

    public final String getPayload() {
        return this.payload;
    }
}
