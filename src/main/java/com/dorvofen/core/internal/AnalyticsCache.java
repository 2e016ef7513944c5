package com.dorvofen.core.internal;

import android.content.Context;

import java.util.ArrayList;

/**
 * Interface for cache interaction with the CoreProvider.
 */
interface AnalyticsCache {

    /**
     * Retrieve all pending events from the database.
     *
     * @param context A context.
     *
     * @return An ArrayList of {@link Event} objects.
     */
    ArrayList<Event> getAllEvents(Context context);

    /**
     * Retrieve all pending events from the database by an event type.
     *
     * @param context A context.
     * @param eventType An integer representing the event type.
     *
     * @return An ArrayList of {@link Event} objects.
     */
    ArrayList<Event> getAllEventsByType(Context context, int eventType);

    /**
     * Return the first {@code limit} events from the database.
     * @param context A context.
     * @param limit The number of results to return.
     * @return An ArrayList of {@link com.dorvofen.core.internal.Event} objects.
     */
    ArrayList<Event> getFirstNEvents(Context context, int limit);

    /**
     * Get the total number of events in the database at the time of call.
     *
     * @param context A context.
     *
     * @return A count of events.
     */
    long getEventsSize(Context context);

    /**
     * Get a single {@link Event} by its database ID.
     *
     * @param context A context.
     * @param id Id of the task to retrieve.
     *
     * @return The task which was found.
     */
    Event getEventByTaskId(Context context, long id);

    /**
     * Adds an event to the database.  Event should not have an ID returned by the database prior to insertion, returns
     * the ID given to the event by the database.
     *
     * @param context A context.
     * @param event An {@link com.dorvofen.core.internal.Event} to insert.
     *
     * @return The ID of the inserted object, or -1 if the insert failed
     */
    long insertEvent(Context context, Event event);

    /**
     * Adds events to the database.  Events should not have an ID returned by the database prior to insertion, returns
     * the IDs given to the events by the database.
     *
     * @param context A context.
     * @param events An ArrayList of {@link com.dorvofen.core.internal.Event} to insert.
     *
     * @return An array of IDs corresponding to the events inserted, a -1 value notes a failed insert.
     */
    long[] insertEvents(Context context, ArrayList<Event> events);

    /**
     * Delete {@link Event}s from the database.
     *
     * @param context A context.
     * @param ids The Event IDs to remove.
     *
     * @return The number of events removed
     */
    int deleteEventByIds(Context context, Long[] ids);


    /**
     * Delete events from the database.
     *
     * @return The number of events deleted.
     */
    int deleteAll(Context context);
}
