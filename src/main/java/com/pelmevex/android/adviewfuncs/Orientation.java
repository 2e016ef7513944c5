/*
 * Maps each orientation to the number the script uses, from 1 for PORTRAIT to 4; getValue reads
 * it.
 */
package com.pelmevex.android.adviewfuncs;

/**
 * Screen orientations as the page's script numbers them.
 */
public enum Orientation {
	PORTRAIT(1), PORTRAIT_UPSIDE_DOWN(2), LANDSCAPE_LEFT(3), LANDSCAPE_RIGHT(4);

	private final int value;

	Orientation(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
