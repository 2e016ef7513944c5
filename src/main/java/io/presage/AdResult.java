package io.presage;

/**
 * The outcome of an ad request: AdResultSuccess with the server's answer, or AdResultFailure.
 */
public abstract class AdResult {
}
