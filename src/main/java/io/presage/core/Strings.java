/*
 * Holds the format strings and the time-zone id used for timestamps.
 */
package io.presage.core;

import java.util.TimeZone;

/**
 * Date and time-zone formats.
 */
public final class Strings {
    private Strings() {
    }

    public static final class DateTime {
        /**
         * Read once when the class is initialized, so a later change to the default time zone is
         * not seen here.
         */
        public static final String TIME_ZONE_ID = TimeZone.getDefault().getID();
        public static final String OFFSET_PATTERN = "Z";
        /**
         * The Z pattern gives a numeric offset without a colon, such as +0100.
         */
        public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    }

    public static final class Symbols {
        public static final String OFFSET_SEPARATOR = ":";
    }
}
