/*
 * Carries the error that stopped an ad request, such as a network error or a non-200 status.
 */
package io.presage;

public final class AdResultFailure extends AdResult {
    private final Throwable error;

    public AdResultFailure(Throwable error) {
        this.error = error;
    }

    public final Throwable getError() {
        return this.error;
    }
}
