/*
 * Logs a successful removal of location updates, prefixed with the log prefix of the callback that
 * requested the removal.
 */
package com.nortafen.m2m.internal.geofence;

import com.google.android.gms.tasks.OnSuccessListener;
import com.nortafen.m2m.internal.log.Log;

class RemoveSuccessListener implements OnSuccessListener<Void> {
    final LocationUpdateCallback outer;

    RemoveSuccessListener(LocationUpdateCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess(Void aVoid) {
        Log.PUB_INFO.i("inmarket.M2M", outer.logPrefix + "Success RemovingLocationUpdates ");
    }
}
