// Stand-in for Google Play services' advertising id service (action
// com.google.android.gms.ads.identifier.service.START): answers the id kept for this device and
// the limit-ad-tracking flag over the IAdvertisingIdService binder calls 1 and 2.
package com.google.android.gms.ads.identifier.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.util.UUID;

/**
 * Has only three of the Play services interface's methods.
 */
public class AdvertisingIdService extends Service {
    static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    @Override
    public IBinder onBind(Intent intent) {
        final SharedPreferences prefs = getSharedPreferences("gms_ads_identifier", Context.MODE_PRIVATE);
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(DESCRIPTOR);
                if (code == 1) {
                    String id = prefs.getString("id", null);
                    if (id == null) {
                        id = UUID.randomUUID().toString();
                        prefs.edit().putString("id", id).apply();
                    }
                    reply.writeNoException();
                    reply.writeString(id);
                    return true;
                } else if (code == 2) {
                    reply.writeNoException();
                    // Ignores the boolean argument that the Play services client writes after the
                    // interface token for this call.
                    reply.writeInt(prefs.getBoolean("limit", false) ? 1 : 0);
                    return true;
                }
                return false;
            }
        };
    }
}
