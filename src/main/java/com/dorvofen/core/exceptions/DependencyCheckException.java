package com.dorvofen.core.exceptions;

/**
 * Exception thrown for a missing library
 */
public class DependencyCheckException extends RuntimeException {

	/**
	 * Unchecked, so callers are not forced to catch a missing-library failure.
	 */
	private static final long serialVersionUID = 1L;

	public DependencyCheckException(String message) {
		super(message);
	}
}
