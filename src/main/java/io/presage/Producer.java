/*
 * Its result is untyped; Promise casts it to the type the caller expects.
 */
package io.presage;

/**
 * A task that produces one value when run.
 */
public interface Producer {
    Object produce();
}
