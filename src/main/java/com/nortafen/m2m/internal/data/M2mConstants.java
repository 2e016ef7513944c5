/*
 * Holds the platform check and the init reasons that PublisherInitNetTask sends through State.
 */
package com.nortafen.m2m.internal.data;

import android.os.Build;

/**
 * Constants shared across the SDK: the reason sent with a publisher init, and the platform level.
 */
public class M2mConstants {

	public static final boolean GTE_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	/** Why a publisher init is sent; the server receives the name in lower case. */
	public enum initReason {
		M2M_START,
		M2M_STOP,
		M2M_PUBLISHER_USER_ID,
		M2M_WAIT_FOR_READY,
		M2M_SCANSENSE
	}
}
