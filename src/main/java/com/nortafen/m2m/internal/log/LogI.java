/*
 * Represents one switchable logging category. Each call checks the instance's enabled flag and the
 * tag's minimum level. It then sets Timber's one-shot tag and logs through Timber with an "[M2M] "
 * prefix. Construction makes sure one AndroidLogTimberTree is planted across all instances. The
 * five categories in Log therefore share one tree, and the first instance built plants it.
 */
package com.nortafen.m2m.internal.log;

import timber.log.Timber;

public class LogI {

	protected LogI(boolean enabled) {
		// Locking on the class keeps two categories constructed at once from both missing the tree
		// and planting duplicates; isAssignableFrom also counts subclasses of the tree as present.
		synchronized (LogI.class) {
			boolean found = false;
			for ( Timber.Tree treeIter : Timber.forest() ){
				if (AndroidLogTimberTree.class.isAssignableFrom(treeIter.getClass())){
					found = true;
					break;
				}
			}
			if ( !found ) {
				Timber.plant(new AndroidLogTimberTree());
			}
		}
		// Every instance starts disabled whatever flag is passed; only setEnabled turns on the
		// levels that check the switch.
		this.enabled = false;
	}

	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void v(String tag, String msg, Throwable tr) {
		if (isEnabled() && isLoggable(tag, Log.VERBOSE)) {
			// Timber applies this tag to the next log call on the same thread only, so the tag and
			// log calls must stay together on one thread.
			Timber.tag(tag);
			// Passing an empty argument array means Timber skips String.format, so a "%" in the
			// message is printed as is.
			Timber.log(Log.VERBOSE, tr, _mod(Log.VERBOSE_STR, tag, msg), new Object[0]);
		}
	}

	public void v(String tag, String msg) {
		if (isEnabled() && isLoggable(tag, Log.VERBOSE)) {
			Timber.tag(tag);
			Timber.log(Log.VERBOSE, _mod(Log.VERBOSE_STR, tag, msg), new Object[0]);
		}
	}

	public void d(String tag, String msg, Throwable tr) {
		if (isEnabled() && isLoggable(tag, Log.DEBUG)) {
			Timber.tag(tag);
			Timber.log(Log.DEBUG, tr, _mod(Log.DEBUG_STR, tag, msg), new Object[0]);
		}
	}

	public void d(String tag, String msg) {
		if (isEnabled() && isLoggable(tag, Log.DEBUG)) {
			Timber.tag(tag);
			Timber.log(Log.DEBUG, _mod(Log.DEBUG_STR, tag, msg), new Object[0]);
		}
	}

	public void e(String tag, String msg, Throwable tr) {
		// Errors ignore the enabled switch; only the per-tag level can suppress them.
		if (!(isLoggable(tag, Log.ERROR)))
			return;
		Timber.tag(tag);
		Timber.log(Log.ERROR, tr, _mod(Log.ERROR_STR, tag, msg), new Object[0]);
	}

	public void e(String tag, String msg) {
		if (!(isLoggable(tag, Log.ERROR)))
			return;
		Timber.tag(tag);
		Timber.log(Log.ERROR, _mod(Log.ERROR_STR, tag, msg), new Object[0]);
	}

	public void i(String tag, String msg, Throwable tr) {
		if (isEnabled() && isLoggable(tag, Log.INFO)) {
			Timber.tag(tag);
			Timber.log(Log.INFO, tr, _mod(Log.INFO_STR, tag, msg), new Object[0]);
		}
	}

	public void i(String tag, String msg) {
		// Info messages for the main tag are logged even when this logger is disabled
		if (tag.equalsIgnoreCase("inmarket.M2M") || isEnabled() && isLoggable(tag, Log.INFO)) {
			Timber.tag(tag);
			Timber.log(Log.INFO, _mod(Log.INFO_STR, tag, msg), new Object[0]);
		}
	}

	public void w(String tag, String msg, Throwable tr) {
		if (isEnabled() && isLoggable(tag, Log.WARN)) {
			Timber.tag(tag);
			Timber.log(Log.WARN, tr, _mod(Log.WARN_STR, tag, msg), new Object[0]);
		}
	}

	public void w(String tag, String msg) {
		if (isEnabled() && isLoggable(tag, Log.WARN)) {
			Timber.tag(tag);
			Timber.log(Log.WARN, _mod(Log.WARN_STR, tag, msg), new Object[0]);
		}
	}


	/**
	 * These numbers equal the android.util.Log priorities that AndroidLogTimberTree switches on; a
	 * different value would match none of its cases and the message would be dropped.
	 */
	public static final int VERBOSE = 2;
	public static final String VERBOSE_STR = "VERBOSE";
	public static final int INFO = 4;
	public static final String INFO_STR = "INFO";
	public static final int DEBUG = 3;
	public static final String DEBUG_STR = "DEBUG";
	public static final int ERROR = 6;
	public static final String ERROR_STR = "ERROR";
	public static final int WARN = 5;
	public static final String WARN_STR = "WARN";


	/**
	 * Example: an unlisted tag gets 2, so DEBUG (3) passes; a tag mapped to WARN (5) rejects INFO
	 * (4) because 4 < 5.
	 */
	public static boolean isLoggable(String tag, int level) {
		Integer aLevel = Log.tagLogLevel.get(tag);
		if (aLevel == null)
			aLevel = 2;
		if (level < aLevel)
			return false;
		return true;
	}


	/**
	 * Example: message "scan done" becomes "[M2M] scan done"; the level and tag reach the output
	 * only through Timber's priority and tag.
	 */
	protected static String _mod(String level, String tag, String message) {
		StringBuilder isb = new StringBuilder();
		isb.append("[M2M] ");
		isb.append(message);
		return isb.toString();
	}


}
