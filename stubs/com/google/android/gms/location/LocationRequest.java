// Stand-in for Play services' LocationRequest: the interval and priority of location updates.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int mPriority;
    private long mInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public LocationRequest setInterval(long interval) {
        mInterval = interval;
        return this;
    }

    public LocationRequest setFastestInterval(long interval) {
        return this;
    }

    public long getInterval() {
        return mInterval;
    }
}
