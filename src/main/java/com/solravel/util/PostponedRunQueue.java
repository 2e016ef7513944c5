/*
 * Holds Runnables until a one-time trigger, then runs them in order on the thread that calls
 * trigger or run. Before the trigger, postponeUntilTriggered queues work; after it, new work runs
 * at once. After cancel, work is dropped until reset.
 */
package com.solravel.util;

import java.util.ArrayList;
import java.util.List;

public class PostponedRunQueue implements Runnable {

	private static final String TAG = "PostponedRunQueue";

	private List mList			= new ArrayList();
	private boolean mTriggered	= false;
	private boolean mCanceled	= false;

	public PostponedRunQueue() {
	}

	public void postponeUntilTriggered(Runnable runnable) {
		if ( mCanceled ) {					// this object has been canceled
			return;
		} else if ( mTriggered ) {			// Run now
			runnable.run();
		} else {							// Hold the runnable until we are triggered
			mList.add( runnable );
		}
	}

	public boolean isTriggered() {
		return mTriggered;
	}

	public void trigger() {
		if ( ! mTriggered ) {
			// The flag is set before draining, so a runnable that posts more work has it run at
			// once rather than queued.
			mTriggered = true;
			run();
		}
	}

	public void cancel() {
		// Queued work is discarded for good; reset clears the flags but does not bring it back.
		mList = new ArrayList();
		mCanceled = true;
	}

	public void reset() {
		mCanceled = false;
		// After reset, new work queues again and trigger can fire a second time.
		mTriggered = false;
	}

	/**
	 * Runs each runnable in list.
	 */
	public void run() {
		if ( mCanceled ) { return; }
		// Each runnable is removed before it runs, so the list never holds one that has already
		// started, and FIFO order is kept.
		while ( mList.size() > 0 ) {
			Runnable runnable = (Runnable)mList.get( 0 );
			mList.remove( 0 );
			runnable.run();
		}
	}
}
