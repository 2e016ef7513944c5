/*
 * Sends metric URLs on a background thread and queues in a SQLite table those that fail, retrying
 * the queue after the next URL that goes through. One instance per process holds the application
 * context, and the autoincrement id lets queued URLs be retried in insertion order.
 */
package com.pelmevex.android.trackers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelmevex.android.network.AdServerService;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;
import com.safedk.android.internal.partials.PelmeVexThreadBridge;

/**
 * Metric calls the ad page makes: sent at once when online, else kept in a table and sent with
 * the next online call.
 */
public class OfflineMetrics extends SQLiteOpenHelper {

	private static OfflineMetrics instance;
	private final Context context;

	private OfflineMetrics(Context context) {
		super(context, "pelmevex_metrics.db", null, 1);
		this.context = context;
	}

	public static synchronized OfflineMetrics getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the singleton does not hold on to an activity.
			instance = new OfflineMetrics(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Version 1 schema; onUpgrade does nothing, so raising the version passed to super leaves
		// this table unchanged.
		db.execSQL("CREATE TABLE metrics (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean isInternetAvailable() {
		return Utils.isNetworkConnected(context);
	}

	/**
	 * Synchronized so inserts from several send threads do not interleave.
	 */
	public synchronized void addMetricURLToDB(String url) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		getWritableDatabase().insert("metrics", null, values);
	}

	public void postMetricEventViaWebView(final String url) {
		PelmeVexThreadBridge.threadStart(new Thread() {
			@Override
			public void run() {
				// If this URL fails it is queued and the stored ones are not tried in this run.
				if (!send(url)) {
					addMetricURLToDB(url);
					return;
				}
				// Rows come back ordered by _id, oldest first; each row sent is deleted by its id,
				// and rows that fail again stay for a later run.
				Cursor stored = getReadableDatabase().query("metrics", new String[] { "_id", "url" }, null, null, null, null, "_id");
				while (stored.moveToNext()) {
					if (send(stored.getString(1))) {
						getWritableDatabase().delete("metrics", "_id = ?", new String[] { stored.getString(0) });
					}
				}
				stored.close();
			}
		});
	}

	private boolean send(String url) {
		try {
			// Any exception from the request counts as a failure; the response itself is ignored.
			AdServerService.getAdFromAdServer(url);
			return true;
		} catch (Exception e) {
			Loggy.tracker("metric not sent " + url, e);
			return false;
		}
	}
}
