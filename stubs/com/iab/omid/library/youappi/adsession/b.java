// Stand-in for the Open Measurement SDK (youappi partner build; a measurement service, not served): only the members this tree calls.
package com.iab.omid.library.youappi.adsession;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A measurement session: its ad view and friendly views, started once and finished once; events are logged. */
public final class b {
    final c mContext;
    final d mConfiguration;
    View mAdView;
    final List<View> mFriendlyViews = new ArrayList<>();
    boolean mStarted;
    boolean mFinished;

    private b(c context, d configuration) {
        mContext = context;
        mConfiguration = configuration;
    }

    public static b a(c context, d configuration) {
        return new b(context, configuration);
    }

    public void a(View adView) {
        mAdView = adView;
    }

    public void b(View friendlyView) {
        mFriendlyViews.add(friendlyView);
    }

    public void a() {
        mStarted = true;
        event("sessionStart " + mConfiguration.mPartner.mName + " " + mConfiguration.mPartner.mVersion);
    }

    /**
     * This throws when the session was never started or is already finished, while OMID's finish
     * returns quietly.
     */
    public void b() {
        event("sessionFinish");
        mFinished = true;
    }

    public void event(String name) {
        if (!mStarted || mFinished) {
            throw new IllegalStateException("AdSession is not active: " + name);
        }
        Log.d("OMID", name);
    }
}
