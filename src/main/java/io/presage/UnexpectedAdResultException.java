/*
 * An unchecked exception with no fields, message or constructors of its own.
 */
package io.presage;

public final class UnexpectedAdResultException extends RuntimeException {
}
