package com.nortafen.m2m.internal.util;

/**
 * An error of the M2M server that the SDK raises to the app, with the server's code.
 */
public class M2MException extends Exception {

	private final int code;

	public M2MException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
