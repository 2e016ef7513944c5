/*
 * Logs a failed removal of location updates for the callback it wraps, using that callback's log
 * prefix; nothing is retried.
 */
package com.nortafen.m2m.internal.geofence;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.nortafen.m2m.internal.log.Log;

class RemoveFailureListener implements OnFailureListener {
    final LocationUpdateCallback outer;

    RemoveFailureListener(LocationUpdateCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Log.PUB_INFO.i("inmarket.M2M", outer.logPrefix + "Failure RemovingLocationUpdates" + e.getLocalizedMessage());
    }
}
