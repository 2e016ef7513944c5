/*
 * Checked exception built from a message and a numeric code, with the message handed to Exception.
 */
package com.nortafen.m2m.internal.util;

/**
 * An error of the M2M server (invalid application UUID) that the SDK raises to the app.
 */
public class M2MException extends Exception {

	public M2MException(String message, int code) {
		super(message);
	}
}
