package com.solravel.invite;

import android.util.Log;

/**
 * Process-wide holder for the last invite URL.
 */
public class Invite {

    // Keep an instance of this class
    private static Invite sInstance;
    private String mInviteUrl;
    private static final String TAG = "Invite";

    private Invite() {
        // Just to ensure nobody instantiates this class
    }

    /**
     * Lazy initialisation with no locking, so this should only be called from one thread.
     */
    public static Invite getInstance() {
        if (sInstance == null) {
            sInstance = new Invite();
        }
        return sInstance;
    }

    public void setInviteUrl(String uri) {
        Log.d(TAG, "setInviteUrl: " + uri);
        mInviteUrl = uri;
    }

    /**
     * Returns null until setInviteUrl has been called.
     */
    public String getInviteUrl() {
        Log.d(TAG, "getInviteUrl: " + mInviteUrl);
        return mInviteUrl;
    }

}
