/*
 * Compares two values that may be null; two nulls count as equal.
 */
package io.presage;

public final class Checks {
    private Checks() {
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
