package com.dorvofen.core.exceptions;

/**
 * Exception thrown if no information is available
 */
public class NoDataException extends Exception {

	/**
	 * Bumping this value makes serialized instances written under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	public NoDataException(String detailMessage) {
		super(detailMessage);
	}
}
