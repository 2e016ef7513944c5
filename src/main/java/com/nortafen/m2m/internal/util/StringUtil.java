/*
 * Quotes strings for log output.
 */
package com.nortafen.m2m.internal.util;

/**
 * String helpers for log messages.
 */
public class StringUtil {

	/** The string as a quoted literal, or null. */
	public static String asLiteral(String s) {
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again.
		return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
