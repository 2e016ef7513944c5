package com.dorvofen.core.exceptions;

/**
 * Exception thrown if internet connection is not available.
 */
public class NoInternetException extends Exception {
	/**
	 * Bumping this value makes serialized instances written under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	public NoInternetException(String detailMessage) {
		super(detailMessage);
	}
}
