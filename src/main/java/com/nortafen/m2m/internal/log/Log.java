/*
 * Acts as a static entry point for internal logging. Its named categories are LogI instances, each
 * with its own on/off switch, and its static shortcuts all log through the M category. It also
 * holds the per-tag minimum levels that LogI.isLoggable reads. Each category starts disabled until
 * setEnabled(true) is called on it. Error messages, and INFO messages tagged inmarket.M2M, skip
 * that switch.
 */
package com.nortafen.m2m.internal.log;

import com.nortafen.m2m.internal.network.OkNetworkTask;

import java.util.HashMap;

/**
 * Log is the on-off switch for INMarket internal logging.
 *
 * Usage: Log.GEO.d(TAG, "foobar");
 *
 * The per-tag minimum log level is kept in Log.tagLogLevel.
 */
public class Log {
	protected Log(boolean enabled) {
		this.enabled = enabled;
	}

	private boolean enabled = true;

	public static final LogI M = new LogI(false);
	public static final LogI NETWORK = new LogI(false);
	public static final LogI BT = new LogI(false);
	public static final LogI GEO = new LogI(false);

	public static final LogI PUB_INFO = new LogI(true);

	/**
	 * The static shortcuts obey M's switch, so they stay silent for most levels until M is
	 * enabled.
	 */
	public static void v(String tag, String msg, Throwable tr) {
		M.v(tag, msg, tr);
	}

	public static void v(String tag, String msg) {
		M.v(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) { M.d(tag, msg, tr); }

	public static void d(String tag, String msg) {
		M.d(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) { M.e(tag, msg, tr); }

	public static void e(String tag, String msg) { M.e(tag, msg); }

	public static void i(String tag, String msg, Throwable tr) { M.i(tag, msg, tr); }

	public static void i(String tag, String msg) {
		M.i(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) { M.w(tag, msg, tr); }

	public static void w(String tag, String msg) {
		M.w(tag, msg); }

	/**
	 * Minimum log level per tag; tags not listed here default to VERBOSE.
	 */
	public static final HashMap<String, Integer> tagLogLevel = new HashMap<String, Integer>() {
		{
			// Every entry is VERBOSE (2), which lets all levels through. To quiet a tag, raise its
			// value: WARN (5) drops VERBOSE, DEBUG and INFO but keeps WARN and ERROR.
			put("inmarket.BLESTATE", LogI.VERBOSE);
			put("inmarket.M2M", LogI.VERBOSE);
			put("SOWRITEST", LogI.VERBOSE);
			put("M2M-Network", LogI.VERBOSE);
			// This key is built from the class name, so it only matches callers whose tag is
			// "inmarket." plus that simple name, as in the pattern used for LOG_TAG elsewhere.
			put("inmarket." + OkNetworkTask.class.getSimpleName(), LogI.VERBOSE);
			put("inmarket.MONITORING", LogI.VERBOSE);
			put("inmarket.RANGING", LogI.VERBOSE);
			put("inmarket.FERALBEACON", LogI.VERBOSE);
		}
	};

	public static final HashMap<String, Boolean> deviceEntryLogTags = new HashMap<String, Boolean>();

	private static boolean skipPendingLogEntries = true;
	private static StringBuilder pendingLogEntries = new StringBuilder();
	private static long pendingLogEntriesSize = 1024*32;

	private boolean isEnabled() {
		return false;
	}

	/**
	 * These mirror LogI so callers can write Log.DEBUG; LogI's own checks read these values.
	 */
	public static final int VERBOSE = LogI.VERBOSE;
	public static final int INFO = LogI.INFO;
	public static final int DEBUG = LogI.DEBUG;
	public static final int ERROR = LogI.ERROR;
	public static final int WARN = LogI.WARN;

	public static final String VERBOSE_STR = LogI.VERBOSE_STR;
	public static final String INFO_STR = LogI.INFO_STR;
	public static final String DEBUG_STR = LogI.DEBUG_STR;
	public static final String ERROR_STR = LogI.ERROR_STR;
	public static final String WARN_STR = LogI.WARN_STR;
}
