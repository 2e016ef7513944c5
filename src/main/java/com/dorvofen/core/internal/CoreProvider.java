/*
 * Stores analytics events in a local SQLite table, defined by Contracts.EventEntry, and serves
 * reads, inserts, counts and deletes. Each public method takes the shared lock, opens the database
 * through DatabaseHelper, does its work and closes both the connection and the helper before
 * returning. No connection is held between calls. A cursor is read into Event objects by
 * convertCursorToEventArrayList. Batch inserts reuse one compiled statement built by createInsert.
 */
package com.dorvofen.core.internal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;

class CoreProvider implements AnalyticsCache {

    private static final String TAG = "CoreProvider";

    /**
     * When this differs from the version stored on the device, DatabaseHelper drops and recreates
     * the tables, so every stored event is lost.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "dorvofen_core.db";

    /**
     * Every database method synchronizes on this object across open, work and close, so one call
     * cannot close the connection another call is still using.
     */
    private final Boolean mLock = true;

    /**
     * Both fields are null between calls: openDatabase fills them and closeDatabase clears them.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Creates only what is missing, so calling it twice within one locked block reuses the same
     * connection.
     */
    private void openDatabase(Context context) {
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(context);
        }
        if (mDb == null) {
            mDb = mDbHelper.getWritableDatabase();
        }
    }

    /**
     * Closes the database before its helper and nulls each field, so the next openDatabase starts
     * fresh.
     */
    private void closeDatabase() {
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }

        if (mDbHelper != null) {
            mDbHelper.close();
            mDbHelper = null;
        }
    }

    /**
     * Implementation for {@link AnalyticsCache#getAllEvents(Context)}.
     */
    @Override
    public ArrayList<Event> getAllEvents(Context context) {
        synchronized (mLock) {
            openDatabase(context);
            Cursor cursor = mDb.query(Contracts.EventEntry.TABLE_NAME, Contracts.EventEntry.PROJECTION, null, null, null, null, null);
            ArrayList<Event> events = convertCursorToEventArrayList(cursor);
            cursor.close();
            closeDatabase();
            return events;
        }
    }

    /**
     * Implementation for {@link AnalyticsCache#getAllEventsByType(Context, int)}
     */
    @Override
    public ArrayList<Event> getAllEventsByType(Context context, int eventType) {
        synchronized (mLock) {
            openDatabase(context);
            // LIKE with no wildcards compares against the decimal text of the type, so a type of 3
            // matches rows whose event_type is 3.
            String selection = Contracts.EventEntry.C_EVENT_TYPE + " LIKE ?";
            String[] selectionArgs = {String.valueOf(eventType)};
            Cursor cursor = mDb.query(Contracts.EventEntry.TABLE_NAME, Contracts.EventEntry.PROJECTION, selection, selectionArgs, null, null, null);
            ArrayList<Event> events = convertCursorToEventArrayList(cursor);
            cursor.close();
            closeDatabase();
            return events;
        }
    }

    /**
     * Returns at most limit rows; the query carries no ORDER BY, so which rows come first is left
     * to SQLite.
     */
    @Override
    public ArrayList<Event> getFirstNEvents(Context context, int limit) {
        // A limit of zero or less returns an empty list without opening the database.
        if (limit < 1) {
            return new ArrayList<>();
        }

        synchronized (mLock) {
            openDatabase(context);
            String query = Contracts.EventEntry.getSelectAllQueryBase() + " LIMIT " + limit;
            Cursor cursor = mDb.rawQuery(query, null);
            ArrayList<Event> events = convertCursorToEventArrayList(cursor);
            cursor.close();
            closeDatabase();
            return events;
        }
    }

    /**
     * Implementation for {@link AnalyticsCache#getEventsSize(Context)}
     */
    @Override
    public long getEventsSize(Context context) {

        synchronized (mLock) {
            openDatabase(context);
            String query = "SELECT COUNT(*) FROM " + Contracts.EventEntry.TABLE_NAME;
            SQLiteStatement statement = mDb.compileStatement(query);
            // Runs SELECT COUNT(*) and reads the single numeric result, for example 0 on an empty
            // table.
            long size = statement.simpleQueryForLong();
            closeDatabase();
            return size;
        }
    }

    /**
     * Convert a Cursor into an ArrayList of {@link Event} objects
     */
    public static ArrayList<Event> convertCursorToEventArrayList(Cursor cursor) {
        // A null cursor gives null rather than an empty list, so callers must check for both.
        if (cursor == null) {
            return null;
        }
        ArrayList<Event> events = new ArrayList<>();
        // Moving to the first row before the isAfterLast loop makes an empty cursor produce an
        // empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Event event = new Event(cursor);
            events.add(event);
            cursor.moveToNext();
        }
        return events;
    }

    /**
     * Implementation for {@link AnalyticsCache#getEventByTaskId(Context, long)}
     */
    @Override
    public Event getEventByTaskId(Context context, long id) {
        synchronized (mLock) {
            openDatabase(context);
            // The id is matched as text with LIKE, and Event is built from whatever row
            // moveToFirst lands on.
            String selection = Contracts.EventEntry._ID + " LIKE ?";
            String[] selectionArgs = {String.valueOf(id)};
            Cursor cursor = mDb.query(Contracts.EventEntry.TABLE_NAME, Contracts.EventEntry.PROJECTION,
                    selection, selectionArgs, null, null, null);
            cursor.moveToFirst();
            Event event = new Event(cursor);
            cursor.close();
            closeDatabase();
            return event;
        }
    }

    /**
     * Implementation for {@link AnalyticsCache#insertEvent(Context, com.dorvofen.core.internal.Event)}
     */
    @Override
    public long insertEvent(Context context, Event event) {
        synchronized (mLock) {
            openDatabase(context);
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is
            // also stored on the event.
            long id = mDb.insert(Contracts.EventEntry.TABLE_NAME, null, event.toContentValues());
            event.setDbId(id);
            closeDatabase();
            return id;
        }
    }

    /**
     * Implementation for {@link AnalyticsCache#insertEvents(Context, java.util.ArrayList)}
     */
    @Override
    public long[] insertEvents(Context context, ArrayList<Event> events) {
        // A null or empty list returns a zero-length array and never opens the database.
        if (events == null) {
            return (new long[0]);
        }

        int numEvents = events.size();
        if (numEvents == 0) {
            return (new long[0]);
        }
        long[] results = new long[numEvents];
        synchronized (mLock) {
            openDatabase(context);
            // Builds "INSERT INTO event (endpoint ,body ,event_type ,session_id) VALUES(  ? , ? ,
            // ? , ?)", so bind indexes 1 to 4 follow this column order.
            String sql = CoreProvider.createInsert(Contracts.EventEntry.TABLE_NAME, Contracts.EventEntry.C_ENDPOINT, Contracts.EventEntry.C_BODY,
                    Contracts.EventEntry.C_EVENT_TYPE, Contracts.EventEntry.C_SESSION_ID);
            SQLiteStatement statement = mDb.compileStatement(sql);
            // Wrapping every insert in one transaction commits all rows together, or none if an
            // exception leaves it unmarked as successful.
            mDb.beginTransaction();
            try {
                for (int i = 0; i < numEvents; ++i) {
                    Event event = events.get(i);
                    // Clearing bindings stops a value bound for one event from carrying over to
                    // the next.
                    statement.clearBindings();
                    statement.bindString(1, event.getEndpoint());
                    statement.bindString(2, event.getBody());
                    statement.bindLong(3, event.getEventType());
                    statement.bindString(4, event.getSessionId());
                    // executeInsert gives the new row id, or -1 if the insert failed, and the
                    // result array keeps the order of the input list.
                    results[i] = statement.executeInsert();
                }
                mDb.setTransactionSuccessful();
            } finally {
                // endTransaction commits only if setTransactionSuccessful was reached; an
                // exception in the loop rolls back every row of the batch.
                mDb.endTransaction();
            }
            closeDatabase();
            return results;
        }
    }

    /**
     * Implementation for {@link AnalyticsCache#deleteEventByIds(Context, Long[])}
     */
    @Override
    public int deleteEventByIds(Context context, Long[] ids) {
        synchronized (mLock) {
            openDatabase(context);
            // The ids are joined into the SQL text itself, for example {4, 7} becomes "_id IN (4,
            // 7)".
            String whereClause = Contracts.EventEntry._ID + " IN (" + TextUtils.join(", ", ids) + ")";
            int rowsAffected = mDb.delete(Contracts.EventEntry.TABLE_NAME, whereClause, null);
            closeDatabase();
            return rowsAffected;
        }
    }

    /**
     * Implementation for {@link AnalyticsCache#deleteAll(Context)}
     */
    @Override
    public int deleteAll(Context context) {
        synchronized (mLock) {
            openDatabase(context);
            // A null where clause deletes every row, and the returned count is the number removed.
            int rowsAffectedCount = mDb.delete(Contracts.EventEntry.TABLE_NAME, null, null);
            closeDatabase();
            return rowsAffectedCount;
        }
    }

    /**
     * Dynamically create an INSERT statement for the provided table name and fields
     *
     * @param tableName        The name of the table to insert into
     * @param fieldColumnNames The columns to insert; at least one is required
     *
     * @return A String representing the insert command with one ? placeholder per column
     */
    public static String createInsert(String tableName, String... fieldColumnNames) {
        // A null table name or no columns at all throws IllegalArgumentException before any SQL is
        // built.
        if (tableName == null || fieldColumnNames == null || fieldColumnNames.length == 0) {
            throw new IllegalArgumentException();
        }
        StringBuilder insertStringBuilder = new StringBuilder();
        insertStringBuilder.append("INSERT INTO ");
        insertStringBuilder.append(tableName);
        insertStringBuilder.append(" (");

        for (String fieldCol : fieldColumnNames) {
            insertStringBuilder.append(fieldCol);
            insertStringBuilder.append(" ,");
        }

        // Delete the last ","
        final int lastCommaIndex = insertStringBuilder.length();
        // Each column was followed by " ,", so removing the last two characters drops the trailing
        // separator: "(a ,b ," becomes "(a ,b".
        insertStringBuilder.delete(lastCommaIndex - 2, lastCommaIndex);
        insertStringBuilder.append(") VALUES( ");

        for (int i = 0; i < fieldColumnNames.length; i++) {
            insertStringBuilder.append(" ? ,");
        }

        // Delete the last "," and append ")"
        final int lastCommaIndexTwo = insertStringBuilder.length();
        // Same trim for the placeholders: two columns give "VALUES(  ? , ? ," and then "VALUES(  ?
        // , ?" before ")" is appended.
        insertStringBuilder.delete(lastCommaIndexTwo - 2, lastCommaIndexTwo);
        insertStringBuilder.append(")");

        return insertStringBuilder.toString();
    }

    /**
     * Helper class to verify and create the database
     */
    static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Constructor for the Database Helper
         *
         * @param context A context.
         */
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Method called when the schema needs to be created for the first time.
         *
         * @param db Base class for a database.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Contracts.EventEntry.SQL_CREATE);
        }

        /**
         * Method called when the two version numbers do not agree with the current SQL schema.
         *
         * @param db         Base class for a database.
         * @param oldVersion Value of an old version.
         * @param newVersion Value of a new version.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops these two tables and the event table without migrating data, then
            // recreates only the event table.
            db.execSQL("DROP TABLE IF EXISTS analytics");
            db.execSQL("DROP TABLE IF EXISTS core_service_task");
            db.execSQL("DROP TABLE IF EXISTS " + Contracts.EventEntry.TABLE_NAME);
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade takes the same drop-and-recreate path, so an older schema version also
            // starts with an empty table.
            onUpgrade(db, oldVersion, newVersion);
        }
    }
}
