// Stand-in for the Moat viewability SDK (partner build mbrx): the analytics session; start only records that
// measurement runs, with its options.
package com.moat.analytics.mobile.mbrx;

import android.app.Application;
import android.util.Log;

public class MoatAnalytics {

    private static final MoatAnalytics instance = new MoatAnalytics();

    public static MoatAnalytics getInstance() {
        return instance;
    }

    public void start(Application application) {
        start(new MoatOptions(), application);
    }

    public void start(MoatOptions options, Application application) {
        Log.d("Moat", "started for " + application.getPackageName() + " adId=" + !options.disableAdIdCollection
                + " location=" + !options.disableLocationServices);
    }
}
