/*
 * Counts finished downloads of an ad's assets and settles the ad exactly once, as ready or failed.
 */
package com.pelmevex.android.workflow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The assets an ad needs: the ad is ready when all are fetched, failed at the first that fails.
 */
public class DownloadSet {

	private final List<DownloadItem> items = new ArrayList<DownloadItem>();
	private final AdState state;
	private int done;
	private boolean failed;

	public DownloadSet(AdState state) {
		this.state = state;
	}

	public void add(DownloadItem item) {
		items.add(item);
	}

	public Iterator<DownloadItem> iterator() {
		return items.iterator();
	}

	public synchronized boolean failed() {
		return failed;
	}

	public void fetchDone(String url, String file, int status) {
		synchronized (this) {
			// After a failure later results are ignored, so notifyFailed runs only once.
			if (failed) {
				return;
			}
			failed = status < 0;
			done++;
			// With three items, the third success notifies ready; a negative status at any point
			// notifies failed at once.
			if (!failed && done < items.size()) {
				return;
			}
		}
		// Notifying happens outside the lock, so listener code does not run while holding it.
		if (failed) {
			state.notifyFailed();
		} else {
			state.notifyReady();
		}
	}
}
