package com.solravel.logging;

import android.util.Log;

import com.solravel.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide startup timing logger; state is static and shared by every caller.
 */
public class NativeLogger {
  private static final String TAG = "NativeLogger";
  private static final int ARRAY_LENGTH = 25;
  private static long totalTimeBeforeStartReactNative;
  private static Date onCreateTime;
  private static Date startReactnativeTime;
  private static Boolean bundleDownloaded = false;
  private static ArrayList<String> mLogs = null;
  private static NativeLogger mInstance = null;

  private NativeLogger() {
  }

  /**
   * Lazily creates the instance, the log list and the creation time; unsynchronized, so concurrent
   * first calls may each create one.
   */
  public static NativeLogger getInstance() {
    if (null == mInstance) {
      mInstance = new NativeLogger();
      mLogs = new ArrayList<>(ARRAY_LENGTH);
      // initialize date object when mInstance is created
      onCreateTime = new Date();

    }
    return mInstance;
  }
  
  /**
   * Writes only to logcat; nothing is added to the stored log list.
   */
  public void log(String string) {
    if (null == string) {
      return;
    }
    Log.d(TAG, "Log: " + string);
  }

  /**
   * The JSON entry is built on a new thread, so getLogs may not include it yet when this method
   * returns.
   */
  public void log(final String eventName, @Nullable final JSONObject attributes) {

    final Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        final Date now = new Date();

        // check the event, current starting point is when RN starts loading
        if (startingRNLoad(eventName) && startReactnativeTime == null) {
          startReactnativeTime = now;
        }

        final JSONObject json = new JSONObject();
        final JSONObject customObj = new JSONObject();

        // measure from the RN load start if it was seen, otherwise from instance creation
        final Date startTime = startReactnativeTime == null ? onCreateTime : startReactnativeTime;

        final String created_at = Utils.getISO8601StringForDate(now);

        // milliseconds elapsed since the start time
        long relative_time = Utils.getDateDiff(startTime.getTime(), now.getTime(), TimeUnit.MILLISECONDS);

        try {
          // 1. Time spent before react native starts loading
          if (startingRNLoad(eventName)) {
            // Measured from instance creation, since startReactnativeTime was just set to now.
            totalTimeBeforeStartReactNative = Utils.getDateDiff(onCreateTime.getTime(), now.getTime(), TimeUnit.MILLISECONDS);
            customObj.put("total_time_before_react_native", totalTimeBeforeStartReactNative);
            customObj.put("bundle_downloaded", bundleDownloaded);
          }

          // 2. Total time it took us to get to react-native-home (mounted)
          if (endedReactAppLoad(eventName)) {
            customObj.put("total_time_to_start_ui_load", relative_time);
            // Example: 1200 ms stored before React plus 3400 ms since React start gives 4600 ms.
            customObj.put("total_load_time", totalTimeBeforeStartReactNative + relative_time);
          }

          customObj.put("time_difference", relative_time);

          // copy object-valued attributes as well
          if (null != attributes) {
            Iterator<String> keys = attributes.keys();

            while(keys.hasNext()) {
              String key = keys.next();
              // Only JSONObject values are copied; strings, numbers and arrays in attributes are
              // dropped.
              if (attributes.get(key) instanceof JSONObject) {
                customObj.put(key, attributes.get(key));
              }
            }

          }

          // build the log entry
          json.put("name", eventName);
          json.put("created_at", created_at);
          json.put("custom", customObj);

        } catch (final JSONException e) {
          Log.e(TAG, e.toString());
        }

        // The entry is added even after a JSONException, possibly partial; adds from these
        // threads are serialized on the class lock.
        synchronized (NativeLogger.class) {
          mLogs.add(json.toString());
        }
      }
    });

    thread.start();

    Log.d(TAG, "Log: " + eventName);

  }

  public void setDownloadedBundle(Boolean status) {
    bundleDownloaded = status;
  }
  
  /**
   * Returns the live list, not a copy, and it is null until getInstance has run.
   */
  public ArrayList getLogs() {
    return mLogs;
  }
  
  /**
   * Replaces rather than clears the list, so a caller holding the old list keeps its entries.
   */
  public void resetLogs() {
    mLogs = new ArrayList<>(ARRAY_LENGTH);
  }

  /**
   * Changes the baseline only for events logged before MAIN_ACTIVITY_START has been seen.
   */
  public void resetCreateTime() {
    onCreateTime = new Date();
  }

  /* PRIVATE FUNCTIONS */

  private Boolean startingAppLoad(String eventName) {
    if (null == eventName) {
      return false;
    }
    return eventName.equals(LoggingConstants.APP_START);
  }

  private Boolean startingRNLoad(String eventName) {
    if (null == eventName) {
      return false;
    }
    return eventName.equals(LoggingConstants.MAIN_ACTIVITY_START);
  }

  private Boolean startingReactAppLoad(String eventName) {
    if (null == eventName) {
      return false;
    }
    return eventName.equals(LoggingConstants.REACT_NATIVE_INDEX_MOUNTED);
  }

  private Boolean endedReactAppLoad(String eventName) {
    if (null == eventName) {
      return false;
    }
    return eventName.equals(LoggingConstants.REACT_NATIVE_HOME_MOUNTED);
  }
}
