/*
 * Exposes to JavaScript the invite URL kept in the Invite singleton. The React method returns
 * nothing, so the URL is delivered as a hasFacebookInviteUrl event instead.
 */
package com.solravel.invite;

import android.util.Log;

import com.solravel.AffinityBaseModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;
import java.util.Map;

public class InviteManager extends AffinityBaseModule {

    public InviteManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    private final static String TAG = "InviteManager";

    private static final String REACT_CLASS = "InviteManagerAndroid";

    // ---
    // INVITE FRIENDS USING FACEBOOK APP LINKS
    // ---

    @ReactMethod
    public void getInviteUrl() {

        // Reads whatever setInviteUrl last stored on the shared instance.
        String uri = Invite.getInstance().getInviteUrl();
        Log.d(TAG, "inviteUrl: " + uri);
        // When no URL has been stored, no event is sent at all, so JS must not wait for one.
        if (uri != null) {
            WritableNativeMap params = new WritableNativeMap();
            params.putString("inviteUrl", uri);
            sendEvent("hasFacebookInviteUrl", params);
        }
    }

    @Override
    public Map<String, Object> getConstants() {
        return new HashMap<>();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
