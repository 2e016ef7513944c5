// Stand-in for the IAS Avid measurement SDK (pelmevex build): a session measuring an ad view; events are logged
// while the session is open.
package com.integralads.avid.library.pelmevex.session;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class AvidVideoAdSession {
    final ExternalAvidAdSessionContext context;
    View adView;
    boolean ended;

    AvidVideoAdSession(ExternalAvidAdSessionContext context) {
        this.context = context;
    }

    public void registerAdView(View view, Activity activity) {
        adView = view;
    }

    public void registerFriendlyObstruction(View view) {
        record("friendly obstruction " + view);
    }

    public AvidDeferredAdSessionListener getAvidDeferredAdSessionListener() {
        return new AvidDeferredAdSessionListener();
    }

    public void endSession() {
        record("end");
        ended = true;
    }

    void record(String event) {
        if (!ended) {
            Log.d("Avid", context.partnerVersion + " " + event + " on " + adView);
        }
    }

    public class AvidDeferredAdSessionListener {
        public void recordReadyEvent() {
            record("ready");
        }
    }
}
