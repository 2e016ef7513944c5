// Stand-in for the SafeDK monitor: measures SDK call times and only logs them.
package com.safedk.android.analytics;

import com.safedk.android.utils.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StartTimeStats {
    private static volatile StartTimeStats instance;
    private final Map<String, Long> starts = new ConcurrentHashMap<>();

    public static StartTimeStats getInstance() {
        if (instance == null) {
            synchronized (StartTimeStats.class) {
                if (instance == null) {
                    instance = new StartTimeStats();
                }
            }
        }
        return instance;
    }

    public void startMeasure(String sdk, String signature) {
        starts.put(signature, System.currentTimeMillis());
    }

    public void stopMeasure(String signature) {
        Long start = starts.remove(signature);
        if (start != null) {
            Logger.d("SafeDKStartTime", signature + " took " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
