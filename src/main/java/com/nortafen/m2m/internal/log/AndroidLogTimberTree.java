/*
 * A Timber tree that forwards each log call to android.util.Log at the same level, passing the
 * tag, message and throwable through unchanged.
 */
package com.nortafen.m2m.internal.log;

import timber.log.Timber;

public class AndroidLogTimberTree extends Timber.Tree {

	@Override
	protected void log(int priority, String tag, String message, Throwable t) {
		// Only the five listed priorities are written; any other value, such as ASSERT, matches no
		// case and is silently dropped.
		switch (priority) {
		case android.util.Log.VERBOSE:
			android.util.Log.v(tag, message, t);
			break;
		case android.util.Log.DEBUG:
			android.util.Log.d(tag, message, t);
			break;
		case android.util.Log.INFO:
			android.util.Log.i(tag, message, t);
			break;
		case android.util.Log.WARN:
			android.util.Log.w(tag, message, t);
			break;
		case android.util.Log.ERROR:
			android.util.Log.e(tag, message, t);
			break;
		}
	}
}
