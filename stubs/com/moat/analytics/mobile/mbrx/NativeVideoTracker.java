// Stand-in for the Moat viewability SDK (partner build mbrx): tracks a native video; logs the ad ids and events.
package com.moat.analytics.mobile.mbrx;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import java.util.Map;

public class NativeVideoTracker {
    private final String partnerCode;
    private boolean tracking;

    NativeVideoTracker(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public boolean trackVideoAd(Map adIds, MediaPlayer player, View view) {
        tracking = player != null && view != null;
        Log.d("Moat", partnerCode + " video " + adIds + " tracked=" + tracking);
        return tracking;
    }

    public void dispatchEvent(MoatAdEvent event) {
        Log.d("Moat", partnerCode + " event " + event.type + " tracking=" + tracking);
    }

    public void stopTracking() {
        tracking = false;
    }
}
