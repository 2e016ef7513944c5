/*
 * Runs analytics uploads and other background jobs, one job for each Intent passed to
 * onStartCommand. Each intent raises a shared execution counter. It then picks a job by which
 * extra it carries and runs that job on a new thread, then calls stop. Once the counter reaches
 * zero, stop schedules a delayed stopSelf. Event jobs first write events into the analytics cache,
 * then post them to the session's analytics URL, and delete them from the cache only on a 200 or
 * 204 reply. An in-memory pending list keeps in-flight events from being deleted by cache trimming
 * or resent by a flush, and a static counter tracks the cache's row count.
 */
package com.dorvofen.core.internal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dorvofen.core.Config;
import com.dorvofen.core.PwCoreSession;
import com.dorvofen.core.PwLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background service that sends analytics events and runs queued tasks.
 * 
 */
public class CoreService extends Service {
    /**
     * Intent extra keys. The worker tests them in the order event, events, flush, core runnable,
     * run class, so an intent carrying several of them runs only the first match. The run class
     * args key is read only together with the run class key.
     */
    public static final String ARG_EVENT = "event";
    public static final String ARG_EVENTS = "events";
    public static final String ARG_FLUSH_EVENTS = "flush_events";
    public static final String ARG_CORE_RUNNABLE = "core_runnable";
    public static final String ARG_RUN_CLASS = "run_class";
    public static final String ARG_RUN_CLASS_ARGS = "run_class_args";
    
    private static final String TAG = "CoreService";
    /**
     * Cache limit: trimCacheHelper deletes the first rows beyond this count.
     */
    private static final int MAX_CACHE_SIZE = 100;
    
    /**
     * Static state shared by every worker thread and read through the static getters.
     * mExecutionCount counts jobs started but not yet finished.
     */
    private static boolean mIsRunning = false;
    private static int mExecutionCount = 0;
    private static int mSuccesfullySentCount = 0;
    private static int mFailedSentCount = 0;
    /**
     * -1 means the count is unknown, so trimCacheHelper queries the cache instead. It is otherwise
     * kept current by changeKnownSize on each insert and delete.
     */
    private static int mLastKnownSize = -1;
    
    private Handler mHandler;
    
    /**
     * stop posts this one second after a job finishes. It rechecks the counter, so a job started
     * during that second keeps the service alive.
     */
    private Runnable stopTimer = new Runnable() {
        public void run() {
            if (mExecutionCount <= 0) {
                PwLog.d(TAG, "actually stopping");
                stopSelf();
            }
        }
    };
    
    /**
     * Events currently being posted. Trimming and flushing hold this list's lock and skip its
     * members. onDestroy sets it to null, which every user checks first.
     */
    private ArrayList<Event> mPendingEvents;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        PwLog.p(TAG, "in onCreate");
        
        this.mPendingEvents = new ArrayList<Event>();
        
        // Seeds the size counter so trimming does not have to query the cache each time.
        mLastKnownSize = (int) CoreFactory.getAnalyticsCache().getEventsSize(getApplicationContext());
        
        this.mHandler = new Handler();
        
        // Execution counter.
        mExecutionCount = 0;
        
        mSuccesfullySentCount = 0;
        mFailedSentCount = 0;
        
        mIsRunning = true;
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // With START_STICKY the system may restart the service with a null intent, which the
        // overload below ignores without touching the counter.
        onStartCommand(intent);
        return START_STICKY;
    }
    
    private void onStartCommand(final Intent intent) {
        if (intent == null) {
            return;
        }
        
        // The counter is raised on the calling thread before the worker starts. Any stop or
        // stopTimer check made after this point therefore already counts this job.
        synchronized (CoreService.class) {
            mExecutionCount++;
        }
        
        new Thread(new Runnable() {
            public void run() {
                Runnable runnable = null;
                // Prep for single event send.
                if (intent.hasExtra(ARG_EVENT)) {
                    PwLog.p(TAG, "prepping single event");
                    
                    Event evt = intent.getParcelableExtra(ARG_EVENT);
                    runnable = new RunnableSendSingleAnalyticEvent(evt);
                } 
                
                // Prep for multi send.
                else if (intent.hasExtra(ARG_EVENTS)) {
                    PwLog.p(TAG, "prepping multiple events");
                    ArrayList<Event> evts = intent.getParcelableArrayListExtra(ARG_EVENTS);
                    runnable = new RunnableSendMultipleAnalyticEvents(evts);
                } 
                
                // Prep for flush.
                else if (intent.getBooleanExtra(ARG_FLUSH_EVENTS, false)) {
                    PwLog.p(TAG, "prepping flush");
                    runnable = new RunnableFlushAnalyticEvents();
                }
                
                // Prep for core runnable.
                else if (intent.hasExtra(ARG_CORE_RUNNABLE)) {
                    PwLog.p(TAG, "prepping core runnable");
                    runnable = (CoreRunnable) intent.getParcelableExtra(ARG_CORE_RUNNABLE);
                }
                
                // Prep for runnable class.
                else if (intent.hasExtra(ARG_RUN_CLASS)) {
                    PwLog.p(TAG, "looking for runnable");
                    
                    // The class is instantiated through its constructors. The (Context, Bundle)
                    // constructor is tried first when args are present; otherwise, or if that
                    // fails, the (Context) constructor is used.
                    @SuppressWarnings("unchecked")
                    Class<? extends Runnable> cls = 
                            (Class<? extends Runnable>) intent.getSerializableExtra(ARG_RUN_CLASS);
                    
                    try {
                        if (intent.hasExtra(ARG_RUN_CLASS_ARGS)) {
                            try {
                                PwLog.p(TAG, "-looking for runnable with args");
                                Bundle args = intent.getBundleExtra(ARG_RUN_CLASS_ARGS);
                                Utils.logBundle(TAG, args);
                                
                                Constructor<? extends Runnable> ctor = 
                                        cls.getConstructor(Context.class, Bundle.class);
                                runnable = ctor.newInstance(
                                        getApplicationContext(), 
                                        args);
                            } catch (Exception e) {
                                // Any failure of the args constructor, whether it is missing or it
                                // throws, falls through to the Context-only constructor below.
                                runnable = null;
                                PwLog.p(TAG, "-couldn't find runnable with args");
                            }
                        }
                        
                        if (runnable == null) {
                            PwLog.p(TAG, "-looking for runnable without args");
                            
                            Constructor<? extends Runnable> ctor = cls.getConstructor(Context.class);
                            runnable = ctor.newInstance(getApplicationContext());
                        }
                        
                        PwLog.p(TAG, "-runnable found");
                    } catch (Exception e) {
                        e.printStackTrace();
                        PwLog.p(TAG, "-couldn't find runnable");
                    }
                }
                
                // runnable is null when no extra matched or the class could not be built. stop
                // still runs in that case, balancing the increment above. A job that is found runs
                // synchronously on this worker thread.
                if (runnable != null) {
                    PwLog.p(TAG, "starting runnable");
                    runnable.run();
                }
                
                stop();
            }
        }).start();
    }
    
    private void stop() {
        int remaining;
        synchronized (CoreService.class) {
            // The pre-decrement under the class lock gives each concurrent worker its own
            // remaining value, so only a worker that sees zero or less schedules shutdown.
            remaining = --mExecutionCount;
        }
        if (remaining <= 0) {
            // mHandler is null after onDestroy, so stopSelf is called at once. Otherwise
            // removeCallbacks keeps a single pending stopTimer, and the one-second delay restarts
            // from the latest job to finish.
            if (mHandler != null) {
                mHandler.removeCallbacks(stopTimer);
                mHandler.postDelayed(stopTimer, 1000L);
            } else {
                stopSelf();
            }
        }
    }
    
    /**
     * Private runnable to send a single analytic event.
     * 
     */
    class RunnableSendSingleAnalyticEvent implements Runnable {
        private Event event;
        
        public RunnableSendSingleAnalyticEvent(final Event e) {
            this.event = e;
        }
        
        /**
         * The event is stored in the cache before posting, so a failed post leaves it there for a
         * later flush. It is marked pending so that trimming can't delete it mid-post, and it is
         * removed from the cache only on 200 or 204. Any other status is thrown so that failure
         * shares the catch path.
         */
        @Override
        public void run() {
            if (this.event != null) {
                addEventToDatabase(this.event);
                
                PwLog.d(TAG, "Preparing to send a single event: " + event.getId());
                
                // This trim runs before the event is marked pending, so the event itself is not
                // shielded from it.
                trimCache();
                
                addToPendingList(this.event);
                
                try {
                    String url = PwCoreSession.getInstance().getCoreBaseAnalyticsUrl() + 
                            "/events";
                    
                    Response response = ServerUtilities.post(url, this.event.getBody());
                    
                    int status = response.code();
                    if (status == 200 || status == 204) {
    	                PwLog.d(TAG, "Success: Retrofit - " + status);
    	                Log.v(TAG, "finished posting event: " + event.getId() + " " + event.getAction());
    	                
    	                removeEventsFromDatabase(new Long[] { this.event.getId() });
    	                
    	                mSuccesfullySentCount++;
    	                
    	                PwLog.d(TAG, "Success: sending event " + this.event.getId());
                    } else {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    if (Config.DEBUG) {
                        PwLog.d(TAG, "Failure sending event: " + e.getMessage());
                        e.printStackTrace();
                    }
                    
                    mFailedSentCount++;
                    
                    PwLog.d(TAG, "Failure: sending event " + this.event.getId());
                } finally {
                    // The pending mark is cleared on both paths. After that, the second trim may
                    // delete a failed event if it is among the rows over the limit.
                    removeFromPendingList(this.event);
                    
                    trimCache();
                }
            }
        }
    }
    
    /**
     * Private runnable to flush out a cache of analytic events.
     * 
     */
    class RunnableFlushAnalyticEvents implements Runnable {
        /**
         * Sends, in one batch, every cached event that another job is not already posting. The
         * cached events are deleted only if that batch succeeds.
         */
        @Override
        public void run() {
            PwLog.d(TAG, "preparing to flush events");
            
            ArrayList<Event> evts = CoreFactory.getAnalyticsCache().getAllEvents(getApplicationContext());
            
            int count = evts.size();
            if (count == 0) {
                PwLog.d(TAG, "no cached events");
                return;
            }
            
            if (mPendingEvents != null) {
                synchronized (mPendingEvents) {
                    // After a removal, i and count both step back so the next element is not
                    // skipped. For example, with [a, b, c] and b pending, b is removed at index 1,
                    // i returns to 1, and c is read next. contains relies on Event.equals.
                    for (int i = 0; i < count; i++) {
                        Event evt = evts.get(i);
                        
                        if (mPendingEvents.contains(evt)) {
                            evts.remove(i);
                            i--;
                            count--;
                        }
                    }
                }
            }
            
            // On failure the events stay in the cache for a later flush, and the cache is only
            // trimmed.
            if (sendEvents(evts)) {
                removeEventsFromDatabase(evts);
            } else {
                trimCache();
            }
        }
    }
    
    /**
     * Private runnable to send multiple events.
     * 
     */
    class RunnableSendMultipleAnalyticEvents implements Runnable {
        private ArrayList<Event> events;
        
        public RunnableSendMultipleAnalyticEvents(final ArrayList<Event> evts) {
            this.events = evts;
        }
        
        /**
         * Follows the same store, post and delete order as the single-event job. These events
         * become pending only inside sendEvents, so the first trim does not skip them.
         */
        @Override
        public void run() {
            addEventsToDatabase(this.events);
            
            trimCache();
            
            if (sendEvents(this.events)) {
                removeEventsFromDatabase(this.events);
            } else {
                trimCache();
            }
        }
    }
    
    /**
     * Parses each event's body as a JSON object and places it in an aggregateEvents array beside
     * schemaVersion, then posts the whole batch once. Returns true only on 200 or 204. A null or
     * empty list returns false without posting. A body that is not valid JSON throws and fails the
     * whole batch.
     */
    private boolean sendEvents(final ArrayList<Event> events) {
        PwLog.d(TAG, "Sending events...");
        
        if ((events == null) || events.isEmpty()) {
            return false;
        }
        
        addToPendingList(events);
        
        int count = events.size();
        
        try {
            JSONObject body = new JSONObject();
            JSONArray aggEvents = new JSONArray();
            PwCoreSession.getInstance().getSessionData();
            
            body.put("schemaVersion", "3.0");
            
            for (int i = 0; i < count; i++) {
                JSONObject source = new JSONObject(events.get(i).getBody());
                aggEvents.put(source);
            }
            
            body.put("aggregateEvents", aggEvents);

            String json = body.toString();
            
            String url = PwCoreSession.getInstance().getCoreBaseAnalyticsUrl() + "/events";
            
            Response response = ServerUtilities.post(url, json);
            int status = response.code();
            if (status == 200 || status == 204) {
                PwLog.d(TAG, "Success: sending events.");
                
                mSuccesfullySentCount += count;
                
                return true;
            } else {
                // Anything other than success is a throw.
                throw new Exception();
            }
        } catch (Exception e) {
            PwLog.d(TAG, "Failed posting events.");
            
            if (Config.DEBUG) {
                e.printStackTrace();
            }
            
            mFailedSentCount++;
            
            // The pending marks are dropped on failure so that trimming and flushing can reach
            // these events again.
            removeFromPendingList(events);
            mFailedSentCount += count;
            
            return false;
        }
    }
    
    /**
     * The pending-list lock is held for the whole trim, so no event can become pending between the
     * membership check and the delete. Once onDestroy has nulled the list, the trim runs unlocked.
     */
    private void trimCache() {
        if (this.mPendingEvents != null) {
            synchronized (this.mPendingEvents) {
                trimCacheHelper();
            }
        } else {
            trimCacheHelper();
        }
    }
    
    private void trimCacheHelper() {
        AnalyticsCache cache = CoreFactory.getAnalyticsCache();
        
        // Example: a size of 130 gives count 30, so the first 30 events are fetched. If 5 of them
        // are pending, 25 are deleted and the cache sits at 105 until a later trim.
        long size = mLastKnownSize;
        if (size == -1) {
            size = cache.getEventsSize(getApplicationContext());
        }
        
        if (size > MAX_CACHE_SIZE) {
            PwLog.p(TAG, "trim cache is necessary");
            
            // How many do we have to purge?
            int count = (int) size - MAX_CACHE_SIZE;
            
            // Get the oldest events to pull.
            ArrayList<Event> events = cache.getFirstNEvents(getApplicationContext(), count);
            
            // How many did we actually need to delete?
            ArrayList<Long> delete = new ArrayList<Long>(count);
            
            // Don't include events that are currently being sent out.
            if (this.mPendingEvents != null) {
                // When mPendingEvents is null this loop is skipped and nothing is deleted. The
                // size bound covers a cache that returns fewer rows than asked.
                for (int i = 0; i < count && i < events.size(); i++) {
                    Event evt = events.get(i);
                    if (!this.mPendingEvents.contains(evt)) {
                        delete.add(evt.getId());
                    }
                }
            }
            
            int total = delete.size();
            if (total > 0) {
                PwLog.d(TAG, "needing to delete: " + delete.toString());
                removeEventsFromDatabase(delete.toArray(new Long[total]));
            }
        }
    }
    
    private void addToPendingList(ArrayList<Event> events) {
        if (this.mPendingEvents == null) {
            return;
        }
        
        synchronized (this.mPendingEvents) {
            this.mPendingEvents.addAll(events);
        }
    }
    
    private void removeFromPendingList(ArrayList<Event> events) {
        if (this.mPendingEvents == null) {
            return;
        }
        
        synchronized (this.mPendingEvents) {
            this.mPendingEvents.removeAll(events);
        }
    }
    
    private void addToPendingList(Event event) {
        if (this.mPendingEvents == null) {
            return;
        }
        
        
        synchronized (this.mPendingEvents) {
            this.mPendingEvents.add(event);
        }
    }
    
    private void removeFromPendingList(Event event) {
        if (this.mPendingEvents == null) {
            return;
        }
        
        synchronized (this.mPendingEvents) {
            this.mPendingEvents.remove(event);
        }
    }
    
    private void addEventsToDatabase(ArrayList<Event> events) {
        if (events == null) {
            return;
        }
        if (events.size() == 0) {
            return;
        }
        
        // insertEvents yields ids, and each id above -1 counts as one inserted row in the known
        // size. A null result leaves the size unchanged.
        long[] ids = CoreFactory.getAnalyticsCache().insertEvents(getApplicationContext(), events);
        if (ids != null) {
            for (long id : ids) {
                if (id > -1) {
                    changeKnownSize(1);
                }
            }
        }
    }
    
    private void removeEventsFromDatabase(ArrayList<Event> events) {
        if (events == null) {
            return;
        }
        int count = events.size();
        
        if (count == 0) {
            return;
        }
        
        Long[] indices = new Long[count];
        for (int i = 0; i < count; i++) {
            indices[i] = events.get(i).getId();
        }
        
        removeEventsFromDatabase(indices);
    }
    
    private void removeEventsFromDatabase(Long[] indices) {
        if (indices == null) {
            return;
        }
        if (indices.length == 0) {
            return;
        }
        
        // The known size drops by the row count the cache reports as deleted, not by the number of
        // ids passed in, so ids already gone do not skew it.
        int diff = CoreFactory.getAnalyticsCache().deleteEventByIds(getApplicationContext(), indices);
        changeKnownSize(-diff);
    }
    
    // Inserts and deletes run on several worker threads, so the count changes under the class
    // lock, like mExecutionCount.
    private static synchronized void changeKnownSize(int delta) {
        mLastKnownSize += delta;
    }

    private void addEventToDatabase(Event event) {
        if (event == null) {
            return;
        }
        
        // Same convention as the batch insert: -1 means no row was added.
        long id = CoreFactory.getAnalyticsCache().insertEvent(getApplicationContext(), event);
        if (id > -1) {
            changeKnownSize(1);
        }
    }
    
    @Override
    public void onDestroy() {
        // With mHandler cleared, a later stop calls stopSelf directly. With the pending list
        // nulled, workers still running skip pending tracking, and trimming deletes nothing.
        mIsRunning = false;
        mHandler = null;
        
        PwLog.p(TAG, "in onDestroy");
        
        synchronized (this.mPendingEvents) {
            this.mPendingEvents.clear();
            this.mPendingEvents = null;
        }
        
        // The execution counter is reset so that a later onCreate starts from zero.
        mExecutionCount = 0;
        
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // The service is start-only and offers no binding.
        return null;
    }

    public static boolean isRunning() {
        return mIsRunning;
    }

    /**
     * The static getters read these fields without a lock, so each returns a point-in-time value
     * that worker threads may change right after.
     */
    public static int getExecutionCount() {
        return mExecutionCount;
    }
    
    public static int getSuccesfullySentCount() {
        return mSuccesfullySentCount;
    }

    public static int getFailedSentCount() {
        return mFailedSentCount;
    }

    /**
     * Returns -1 when the row count is unknown, otherwise the tracked count of cached events.
     */
    public static int getLastKnownSize() {
        return mLastKnownSize;
    }
}
