/*
 * Checked exception for empty, error-carrying or unparseable ad server responses.
 */
package com.dorvofen.advertising.internal;

public class AdResponseException extends Exception {

	public AdResponseException(String msg) {
		super(msg);
	}

	public AdResponseException(String msg, Throwable ce) {
		super(msg, ce);
	}
}
