/*
 * Supplies a count and a scaled count; how each is worked out is left to the implementation.
 */
package io.presage;

public interface CountSource {
    int resolveCount();

    int resolveScaledCount();
}
