/*
 * Runs background work on three scheduled thread pools of ten core threads each: one for general
 * tasks and action handlers, one for network tasks, and one for location-log uploads. Network
 * tasks are tracked in a map keyed by canonical class name. For the classes that
 * mayMultipleInstancesExecuteSimultaneously rejects, a second task of the same class is dropped
 * while one is registered and still active. Each wrapper removes its entry when it finishes or is
 * rejected. A pool found terminated is replaced on the next submit, so removeAllTasks can shut the
 * network pool down without stopping later submissions. Deferred action handlers stored in the
 * decision data are filtered, stored again, or run to completion on the general pool.
 */
package com.nortafen.m2m.internal.util;

import android.content.Context;

import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.actions.ActionHandler;
import com.nortafen.m2m.internal.actions.ActionHandlerContext;
import com.nortafen.m2m.internal.actions.ActionHandlerFactoryException;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.AdvertiserDecisionNetTask;
import com.nortafen.m2m.internal.network.CheckInNetTask;
import com.nortafen.m2m.internal.network.DeviceInitNetTask;
import com.nortafen.m2m.internal.network.GetCheckInLocationNetTask;
import com.nortafen.m2m.internal.network.GetLocationsNetTask;
import com.nortafen.m2m.internal.network.IBeaconNotifyNetTask;
import com.nortafen.m2m.internal.network.IBeaconNotifyWildNetTask;
import com.nortafen.m2m.internal.network.LocationLogNetTask;
import com.nortafen.m2m.internal.network.LocationNotifyExitNetTask;
import com.nortafen.m2m.internal.network.LocationNotifyNetTask;
import com.nortafen.m2m.internal.network.OkNetworkTask;
import com.nortafen.m2m.internal.network.PublisherInitNetTask;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.inMarketThreadBridge;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExecutorUtil {
	private static String TAG;

	/**
	 * Replaced with a fresh ten-thread pool whenever a submit finds it terminated, for example
	 * after removeAllTasks calls shutdownNow.
	 */
	private static ScheduledThreadPoolExecutor networkExecutor;
	private static ScheduledThreadPoolExecutor logNetworkExecutor;
	private static ScheduledThreadPoolExecutor executor;
	/**
	 * Maps a canonical class name to the last registered network task of that class, so there is
	 * at most one entry per class; the map is also the lock for every read and write of itself.
	 */
	private static Map<String, Runnable> activeNetworkTasks = null;
	/**
	 * Maps the source file name of a LocationLogNetTask to that task; executeLogNetworkTask adds
	 * each entry and its wrapper or rejection handler removes it.
	 */
	private static Map<String, Runnable> activeLogNetworktasks = null;

	static {
		Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/util/ExecutorUtil;-><clinit>()V");
		// Both branches run initFields; the enabled branch only adds start and stop timing around
		// it.
		if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
			StartTimeStats startTimeStats = StartTimeStats.getInstance();
			startTimeStats.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/util/ExecutorUtil;-><clinit>()V");
			initFields();
			startTimeStats.stopMeasure("Lcom/nortafen/m2m/internal/util/ExecutorUtil;-><clinit>()V");
		} else {
			initFields();
		}
	}

	static void initFields() {
		TAG = "inmarket." + ExecutorUtil.class.getSimpleName();

		// The queue of a ScheduledThreadPoolExecutor is unbounded, so the rejection handlers below
		// fire in practice only after a pool has been shut down.
		logNetworkExecutor = new ScheduledThreadPoolExecutor(10);
		networkExecutor = new ScheduledThreadPoolExecutor(10);
		executor = new ScheduledThreadPoolExecutor(10);
		activeNetworkTasks = new HashMap<String, Runnable>();
		activeLogNetworktasks = new HashMap<String, Runnable>();
	}

	/**
	 * Returns false for the ten listed task classes and, through instanceof, for their subclasses;
	 * the dedupe in the executeNetworkTask methods applies only to these, and any other Runnable
	 * returns true.
	 */
	public static boolean mayMultipleInstancesExecuteSimultaneously(Runnable runnable){
		if (runnable instanceof AdvertiserDecisionNetTask){
			return false;
		} else if (runnable instanceof  GetLocationsNetTask){
			return false;
		} else if (runnable instanceof  IBeaconNotifyWildNetTask){
			return false;
		} else if (runnable instanceof IBeaconNotifyNetTask){
			return false;
		} else if (runnable instanceof  LocationNotifyExitNetTask){
			return false;
		} else if (runnable  instanceof LocationNotifyNetTask) {
			return false;
		}else if (runnable  instanceof PublisherInitNetTask) {
			return false;
		} else if (runnable  instanceof  CheckInNetTask){
			return false;
		} else if (runnable  instanceof  GetCheckInLocationNetTask) {
			return false;
		}else if (runnable instanceof DeviceInitNetTask){
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Runs the task as soon as a network thread is free. Taking the class lock and then the map
	 * lock makes the check-and-register step atomic against the delayed variant, which takes the
	 * locks in the same order.
	 */
	public static synchronized void executeNetworkTask(final Runnable runnable) {
		final String classname = runnable.getClass().getCanonicalName();

		synchronized (activeNetworkTasks) {
			// A single-instance task is dropped when isNetworkTaskActive finds an active task of
			// the same class; that check removes an entry whose task is no longer active, and the
			// new task then proceeds.
			if (!mayMultipleInstancesExecuteSimultaneously(runnable)){
				Log.i(TAG," inside mayMultipleInstancesExecuteSimultaneously");
				if (isNetworkTaskActive(runnable.getClass())){
					Log.i(TAG," inside isNetworkTaskActive");
					return;
				}
			}
			// Every task, single-instance or not, is registered here under its class name,
			// replacing any earlier entry for that class.
			activeNetworkTasks.put(classname, runnable);

			if(networkExecutor.isTerminating()){
				activeNetworkTasks.remove(classname);
			} else {
				if (networkExecutor.isTerminated()){
					networkExecutor = new ScheduledThreadPoolExecutor(10);
				}
			}

			// The handler is replaced on each call and removes the class entry, so a task refused
			// by a shut-down pool does not block later tasks of its class.
			networkExecutor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
				@Override
				public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
					Log.NETWORK.d(TAG, runnable.toString()+" is rejected");
					synchronized (activeNetworkTasks) {
						activeNetworkTasks.remove(classname);
					}
				}
			});
			// The wrapper logs any exception and rethrows it wrapped in a RuntimeException; the
			// finally clears the class entry in both outcomes.
			inMarketThreadBridge.executorExecute(networkExecutor, new Runnable() {
				@Override
				public void run() {
					try {
						runnable.run();
					} catch (Exception e) {
						Log.e(TAG, "Exception", e);
						throw new RuntimeException(e);
					} finally {
						synchronized (activeNetworkTasks) {
							activeNetworkTasks.remove(classname);
						}
					}
				}
			});
		}
	}

	/**
	 * Runs any Runnable on the general pool, with no dedupe and no tracking; a rejected task is
	 * only logged.
	 */
	public static synchronized void executeTask(final Runnable runnable) {

		String classname = runnable.getClass().getCanonicalName();

		// Recreated when terminated, as the network pool is, so that submits keep working after a
		// shutdown.
		if(executor.isTerminated()){
			executor = new ScheduledThreadPoolExecutor(10);
		}
		executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
			@Override
			public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
				Log.NETWORK.d(TAG, runnable.toString()+" is rejected");
			}
		});
		inMarketThreadBridge.executorExecute(executor, new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} catch (Exception e) {
					Log.e(TAG, "Exception", e);
					throw new RuntimeException(e);
				}
			}
		});
	}


	static void logRejectedTask(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
		Log.NETWORK.d(TAG, runnable.toString()+" is rejected");
	}

	/**
	 * Counts entries in the network map, one per task class, not the tasks queued or running in
	 * the pool; for example, three tasks of one multi-instance class submitted together give a
	 * count of 1.
	 */
	public static synchronized int getAllActiveTasks() {
		synchronized (activeNetworkTasks) {
			int numNetworkTasks = activeNetworkTasks.size();
			for (Map.Entry<String, Runnable> entry : activeNetworkTasks.entrySet())
			{
				Log.i(TAG," task " +entry.getKey()+ " = " + entry.getValue());
			}
			return numNetworkTasks;
		}
	}

	//Remove all tasks from the queue if they are too many.
	public static synchronized void removeAllTasks() {
		// The queue size and active count are read without the map lock and only feed the log line
		// and the threshold check.
		int queued = networkExecutor.getQueue().size();
		int active = networkExecutor.getActiveCount();
		long notAdded = queued + active;
		Log.i(TAG, "Remove all Tasks:active "+ active + " queued " + queued + " not completed= "+ notAdded);

		// Acts only when more than ten tasks are waiting. With 11 queued, shutdownNow interrupts
		// the running tasks and drops the queue, then the code waits up to 10 seconds and clears
		// the map so that no dropped task still counts as registered. With 10 or fewer queued,
		// nothing changes.
		if (queued > 10) {
			networkExecutor.shutdownNow();
			try {
				// An interrupt during the wait is printed and swallowed, and the map is still
				// cleared.
				networkExecutor.awaitTermination(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			synchronized (activeNetworkTasks) {
				activeNetworkTasks.clear();
			}
		}
	}

	/**
	 * Returns <code>true</code> if a task of the given class is registered and, being an
	 * {@link OkNetworkTask}, is still active. An inactive registered task is dropped.
	 */
	public static synchronized boolean isNetworkTaskActive(Class runnable) {
		synchronized (activeNetworkTasks) {
			String runnableName = runnable.getCanonicalName();
			Runnable runnable1 = activeNetworkTasks.get(runnableName);
			// A registered entry that is not an OkNetworkTask yields false and stays in the map.
			if (runnable1 != null && OkNetworkTask.class.isAssignableFrom(runnable1.getClass())) {
				OkNetworkTask networkTask1 = (OkNetworkTask) runnable1;
				if (networkTask1.isActive()) {
					Log.i(TAG, "active networks " + activeNetworkTasks.toString() + "; current task " + runnable1.getClass().getSimpleName());
					return true;
				}
				else{
					activeNetworkTasks.remove(runnableName);
				}
			}
		}
		return false;
	}


	/**
	 * Unlike the immediate variant, only single-instance tasks are registered in the map; this
	 * method is synchronized on the class and then on the map, like the immediate variant.
	 */
	public static synchronized void executeNetworkTask(Runnable runnable, int delay) {
		synchronized (activeNetworkTasks) {
			final String classname = runnable.getClass().getCanonicalName();

			// Only single-instance classes are checked and registered; other tasks are scheduled
			// with no map entry.
			if (!mayMultipleInstancesExecuteSimultaneously(runnable)){
				if (isNetworkTaskActive(runnable.getClass())) {
					Log.w(TAG, String.format("A %s NetworkTask is already running", runnable.getClass().getSimpleName()));
					// The warning is logged for every duplicate, but a device log entry is sent
					// only when the simple name matches AdvertiserDecisionNetTask, ignoring case.
					if(runnable.getClass().getSimpleName().equalsIgnoreCase(AdvertiserDecisionNetTask.class.getSimpleName())) {
						// send log
						M2MServiceUtil.sendDeviceLogEntry(State.singleton().getContext().getApplicationContext(), "log", String.format("A %s NetworkTask is already running", runnable.getClass().getSimpleName()));
					}
					return;
				} else {
					activeNetworkTasks.put(classname, runnable);
				}
			}

			Log.v(TAG, "M2M Scheduling " + runnable.getClass().getSimpleName() + " for execution in "+ delay +" seconds");

			int queued = networkExecutor.getQueue().size();
			int active = networkExecutor.getActiveCount();
			long notAdded = queued + active;
			Log.i(TAG,"active = "+ active+"queued = "+queued+"not completed = "+notAdded);

			// While the pool is still terminating, for example when awaitTermination in
			// removeAllTasks timed out, the entry is removed and nothing is scheduled.
			if(networkExecutor.isTerminating()) {
				Log.w(TAG, "not adding Task"+runnable + " as it is terminating");
				activeNetworkTasks.remove(classname);
			} else {
				if (networkExecutor.isTerminated()){
					Log.w(TAG,"restarting after termination");
					networkExecutor = new ScheduledThreadPoolExecutor(10);
				}

				networkExecutor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
					@Override
					public void rejectedExecution(Runnable runnable, java.util.concurrent.ThreadPoolExecutor threadPoolExecutor) {
						Log.w(TAG, runnable.toString() + " is rejected in delayedThreadPool");
						synchronized (activeNetworkTasks) {
							activeNetworkTasks.remove(classname);
						}
					}
				});

				// The entry stays registered during the delay. With a delay of 30, a call for the
				// same single-instance class 10 seconds later is dropped if isNetworkTaskActive
				// reports the waiting task active. The finally removes the entry after the run,
				// whether the task succeeds or throws.
				networkExecutor.schedule(new Runnable() {
					@Override
					public void run() {
						try {
							Log.v(TAG, "M2M Scheduled Task " + runnable.getClass().getSimpleName() + " kicking-off");
							runnable.run();
						} catch (Exception e) {
							throw new RuntimeException(e);
						} finally {
							Log.v(TAG, "M2M Scheduled Task " + runnable.getClass().getSimpleName() + " complete");
							synchronized (activeNetworkTasks) {
								activeNetworkTasks.remove(classname);
							}
						}
					}
				}, delay, TimeUnit.SECONDS);
			}
		}
	}



	/**
	 * Submits each task separately to the general pool in iteration order; the tasks may finish in
	 * any order, and the method returns without waiting for them.
	 */
	public static void executeTasks(Collection<Runnable> runnables) {
		for (Runnable runnable : runnables) {
			executeTask(runnable);
		}
	}

	/**
	 * Wraps the Android context in a fresh ActionHandlerContext and delegates to the overload
	 * below.
	 */
	public static void executeDeferredActionHandlersSynchronous(Context context) throws InterruptedException {
		Log.v(TAG, "entering executeDeferredActionHandlers(Context context)");
		ActionHandlerContext abc = new ActionHandlerContext();
		abc.androidContext(context);
		executeDeferredActionHandlersSynchronous(abc);
	}

	public static void executeDeferredActionHandlersSynchronous(ActionHandlerContext abc) throws InterruptedException {
		Log.v(TAG, "entering executeDeferredActionHandlers(ActionHandlerContext ahContext)");
		JSONArray deferredActionHandlers = State.singleton().getDecisionData().getDeferredActionHandlers();
		try {
			JSONArray deferredActionHandlersNotRun = new JSONArray();
			List<ActionHandler> runnableActionHandlers = new ArrayList<ActionHandler>();
			if(deferredActionHandlers != null && deferredActionHandlers.length() > 0) {
				for (int i = 0; i < deferredActionHandlers.length(); i++) {
					try {
						JSONObject jsonObject = deferredActionHandlers.getJSONObject(i);
						ActionHandler ah = ActionHandler.Type.factoryObject(jsonObject);
						if (ah != null) {
							// canRun is evaluated now against the given context; handlers that
							// cannot run yet are kept as JSON so they can be stored again.
							if (ah.canRun(abc)) {
								runnableActionHandlers.add(ah);
							} else {
								deferredActionHandlersNotRun.put(jsonObject);
							}
						} else {
							Log.w(TAG, "executeDeferredActionHandlersSynchronous() - handler not found for json: " + jsonObject);
						}
					} catch (JSONException e) {
						Log.w(TAG, "JSONException", e);
					} catch (ActionHandlerFactoryException e) {
						Log.w(TAG, "ActionHandlerFactoryException", e);
					}
				}
			}
			// The stored list is cleared before the non-runnable handlers are added back, so
			// entries that failed to parse or had no handler are discarded. For example, of three
			// stored entries where one can run, one cannot and one fails to parse, the first is
			// executed, the second is stored again and the third is dropped after logging.
			State.singleton().getDecisionData().clearDeferredActionHandlers();
			Log.v(TAG, "deferred handlers, " + runnableActionHandlers.size() + " runnable, " + deferredActionHandlersNotRun.length() + " nonrunnable");
			for(int i=0;i<deferredActionHandlersNotRun.length();i++) {
				State.singleton().getDecisionData().addDeferredActionHandler(deferredActionHandlersNotRun.getJSONObject(i));
			}
			executeActionHandlersSynchronous(abc, runnableActionHandlers);
		} catch (JSONException e) {
			Log.w(TAG, "JSONException", e);
		}
	}


	/**
	 * Sets the shared context on every handler, then calls invokeAll, which requires ActionHandler
	 * to be a Callable and blocks until all handlers have finished on the general pool; an
	 * interrupt while waiting is thrown to the caller.
	 */
	public static void executeActionHandlersSynchronous(ActionHandlerContext ahContext, List<ActionHandler> actionHandlers) throws InterruptedException {
		Log.v(TAG, "entering executeActionHandlers(ActionHandlerContext context, List<ActionHandler> handlers)");
		for (ActionHandler handler : actionHandlers) {
			Log.v(TAG, "executeActionHandlers() - executing a " + handler.getClass().getCanonicalName());
			handler.setContext(ahContext);

		}
		executor.invokeAll(actionHandlers);
	}

	/**
	 * Uploads one log file on its own pool and tracks the task by the file name it reads from, so
	 * two tasks for the same file share one entry.
	 */
	public static void executeLogNetworkTask(final LocationLogNetTask networkTask){
		final String filename = networkTask.getFromFileName();

		activeLogNetworktasks.put(filename, networkTask);
		if (logNetworkExecutor.isTerminating()){
			activeLogNetworktasks.remove(filename);
		} else {
			if (logNetworkExecutor.isTerminated()){
				logNetworkExecutor = new ScheduledThreadPoolExecutor(10);
			}
		}

		// The handler removes the file entry when the pool refuses the task, and the wrapper's
		// finally removes it after a run, so the entry does not outlive the task.
		logNetworkExecutor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
			@Override
			public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
				Log.NETWORK.d(TAG, runnable.toString()+" is rejected");
				if (activeLogNetworktasks.containsKey(filename)){
					activeLogNetworktasks.remove(filename);
				}
			}
		});
		Log.NETWORK.d(TAG,filename+" for upload is added");

		inMarketThreadBridge.executorExecute(logNetworkExecutor, new Runnable() {
			@Override
			public void run() {
				try {
					networkTask.run();
				} catch (Exception e) {
					Log.e(TAG, "Exception", e);
					throw new RuntimeException(e);
				}
				finally {
					if (activeLogNetworktasks.containsKey(filename)){
						activeLogNetworktasks.remove(filename);
					}
				}
			}
		});
	}
}
