package com.dorvofen.core;

import android.util.Log;

/**
* <p>
* This class mirrors the android.util.Log for convenience and provides a
* mShowLog variable for toggling log statements.
* </p>
*/
public final class PwLog {

    /**
     * Defaults to false, so every guarded method below is silent until setShowLog(true) is called.
     */
    private static boolean mShowLog;


    /**
     * <p>
     * Enables or disables the log statements guarded by {@link #mShowLog}.
     * </p>
     */
    public static void setShowLog(boolean set) {
        // Static and unsynchronized: the flag applies process-wide, and a change made on one
        // thread is not guaranteed to be seen at once on another.
        mShowLog = set;
    }

    /**
     * <p>
     * Sends a debug message to LogCat when {@link #mShowLog} is enabled.
     * </p>
     */
    public static void d(String tag, String msg) {
        // The message string is still built by the caller even when logging is off, so costly
        // concatenation happens regardless of this flag.
        if (mShowLog) {
            Log.d(tag, msg);
        }
    }

    /**
     * <p>
     * Sends a debug message to LogCat with a stacktrace when {@link #mShowLog}
     * is enabled.
     * </p>
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (mShowLog) {
            Log.d(tag, msg, tr);
        }
    }

    /**
     * <p>
     * Sends an info message to LogCat when {@link #mShowLog} is enabled.
     * </p>
     */
    public static void i(String tag, String msg) {
        if (mShowLog) {
            Log.i(tag, msg);
        }
    }

    /**
     * <p>
     * Sends an info message to LogCat with a stacktrace when
     * {@link #mShowLog} is enabled.
     * </p>
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (mShowLog) {
            Log.i(tag, msg, tr);
        }
    }

    /**
     * <p>
     * Sends a verbose message to LogCat when {@link #mShowLog} is enabled.
     * </p>
     */
    public static void v(String tag, String msg) {
        if (mShowLog) {
            Log.v(tag, msg);
        }
    }

    /**
     * <p>
     * Sends a verbose message to LogCat with a stacktrace when
     * {@link #mShowLog} is enabled.
     * </p>
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (mShowLog) {
            Log.v(tag, msg, tr);
        }
    }

    /**
     * <p>
     * Sends a warning message to LogCat when {@link #mShowLog} is enabled.
     * </p>
     */
    public static void w(String tag, String msg) {
        if (mShowLog) {
            Log.w(tag, msg);
        }
    }

    /**
     * <p>
     * Sends a warning message to LogCat with a stacktrace when
     * {@link #mShowLog} is enabled.
     * </p>
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (mShowLog) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * <p>
     * Sends an error message to LogCat when {@link #mShowLog} is enabled.
     * </p>
     */
    public static void e(String tag, String msg) {
        if (mShowLog) {
            Log.e(tag, msg);
        }
    }

    /**
     * <p>
     * Sends an error message to LogCat with a stacktrace when
     * {@link #mShowLog} is enabled.
     * </p>
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (mShowLog) {
            Log.e(tag, msg, tr);
        }
    }
    
    /**
     * <p>
     * Sends a verbose message to LogCat if Config.DEBUG is true.
     * </p>
     */
    public static void p(String tag, String msg) {
        // Unlike the other methods, p ignores mShowLog and depends only on the build-time
        // Config.DEBUG flag, so setShowLog cannot switch it on or off.
        if (Config.DEBUG) {
            Log.v(tag, msg);
        }
    }

    /**
     * <p>
     * Sends a verbose message to LogCat with a stacktrace if Config.DEBUG is
     * true.
     * </p>
     */
    public static void p(String tag, String msg, Throwable tr) {
        // Same gate as the two-argument form: Config.DEBUG alone decides whether the stacktrace is
        // written.
        if (Config.DEBUG) {
            Log.v(tag, msg, tr);
        }
    }
}
