package com.dorvofen.core.internal;

import android.provider.BaseColumns;

/**
 * Contract class defining the core database schemas.
 */
public final class Contracts {

    // Disable the empty constructor
    private Contracts() {
    }

    /**
     * Contracts class defining the event table
     */
    public static abstract class EventEntry implements BaseColumns {

        /**
         * String defining the database table name
         */
        static final String TABLE_NAME = "event";

        // Table Columns
        public static final String C_ENDPOINT = "endpoint";
        public static final String C_BODY = "body";
        public static final String C_EVENT_TYPE = "event_type";
        public static final String C_SESSION_ID = "session_id";

        // Indices of Columns in Table
        static final int I_ID = 0;
        /**
         * These indices must match the column order of PROJECTION and getSelectAllQueryBase;
         * reordering either breaks cursor reads by index.
         */
        static final int I_ENDPOINT = I_ID + 1;
        static final int I_BODY = I_ENDPOINT + 1;
        static final int I_EVENT_TYPE = I_BODY + 1;
        static final int I_SESSION_ID = I_EVENT_TYPE + 1;

        // SQLite Create Command
        static final String SQL_CREATE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        EventEntry._ID + " INTEGER PRIMARY KEY," +
                        C_ENDPOINT + " TEXT" + "," +
                        C_BODY + " TEXT" + "," +
                        C_EVENT_TYPE + " INTEGER" + "," +
                        C_SESSION_ID + " TEXT" +
                        ");";

        // List of columns for an insert or update statement
        static final String[] PROJECTION = new String[]{
                EventEntry._ID,
                C_ENDPOINT,
                C_BODY,
                C_EVENT_TYPE,
                C_SESSION_ID
        };

        /**
         * Column order here matches PROJECTION so rows can be read by the I_ constants; no ORDER
         * BY, so row order is whatever SQLite returns.
         */
        static String getSelectAllQueryBase() {
            return "SELECT " + EventEntry._ID + "," + C_ENDPOINT + "," + C_BODY + "," +
                    C_EVENT_TYPE + "," + C_SESSION_ID + " FROM " + TABLE_NAME;
        }

        /**
         * Returns the session id of the lowest _id row, or no row at all when the table is empty.
         */
        static String getSessionIdQuery() {
            return "SELECT " + C_SESSION_ID + " FROM " + TABLE_NAME + " ORDER BY " + _ID + " ASC LIMIT 1";
        }
    }
}
