package com.dorvofen.core.exceptions;

/**
 * Exception for failing to decrypt data
 */
public class DecryptionException extends Exception {

	/**
	 * Bumping this value makes serialized instances written under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	public DecryptionException(String detailMessage) {
		super(detailMessage);
	}
}
