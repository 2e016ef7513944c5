// Stand-in for Play services' advertising id client: an id kept for this install, tracking not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
    /**
     * Reads or creates the id in this app's own preferences and never throws, while Play services'
     * version binds to its service, throws if called on the main thread and can throw IOException
     * or the Play services exceptions.
     */
    public static AdInfo getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return new AdInfo(id, prefs.getBoolean("limited", false));
    }

    public static class Info {
        private final String mId;
        private final boolean mLimited;

        public Info(String id, boolean limited) {
            mId = id;
            mLimited = limited;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimited;
        }
    }

    /** The answer under the name some callers give it. */
    public static final class AdInfo extends Info {
        public AdInfo(String id, boolean limited) {
            super(id, limited);
        }
    }
}
