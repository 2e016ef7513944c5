/*
 * Formats timestamps and the current time-zone offset using patterns and a time-zone id that the
 * static initializer copies into static fields, but only when DexBridge reports the io.presage SDK
 * as enabled, with that setup timed by StartTimeStats.
 */
package io.presage.core;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeFormatter {
    private static String timeZoneId;
    private static String offsetPattern;
    private static String datePattern;
    private static String offsetSeparator;

    static {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIlIlIII;-><clinit>()V");
        // Unless this branch runs, initializeFormats is never called here and all four fields stay
        // null, so formatDate and getTimeZoneOffset rely on it.
        if (DexBridge.isSDKEnabled("io.presage")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("io.presage", "Lio/presage/core/lIlIlIII;-><clinit>()V");
            initializeFormats();
            instance.stopMeasure("Lio/presage/core/lIlIlIII;-><clinit>()V");
        }
    }

    public static final long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String formatDate(long j) {
        // A new SimpleDateFormat is built on every call, and Locale.US keeps digits and symbols
        // independent of the device locale.
        return new SimpleDateFormat(datePattern, Locale.US).format(Long.valueOf(j));
    }

    public static String getTimeZoneOffset() {
        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), Locale.getDefault());
        // The formatted offset needs at least five characters, because the split below reads
        // indices 0 to 4; for example, +0530 becomes +05, then the separator, then 30.
        String format = new SimpleDateFormat(offsetPattern, Locale.US).format(instance.getTime());
        // Insert the separator between the hour and minute parts of the offset
        return format.substring(0, 3) + offsetSeparator + format.substring(3, 5);
    }

    static void initializeFormats() {
        timeZoneId = Strings.DateTime.TIME_ZONE_ID;
        offsetPattern = Strings.DateTime.OFFSET_PATTERN;
        datePattern = Strings.DateTime.DATE_PATTERN;
        offsetSeparator = Strings.Symbols.OFFSET_SEPARATOR;
    }
}
