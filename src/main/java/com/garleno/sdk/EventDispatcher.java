/*
 * Writes each reported ad event to the log, together with its value, its error and the ad's video
 * URL.
 */
package com.garleno.sdk;

import android.content.Context;
import android.util.Log;

import com.garleno.sdk.net.model.AdItem;
import com.garleno.sdk.net.model.SdkEvent;
import com.garleno.sdk.utils.ErrorEvent;
import com.garleno.sdk.utils.LogTags;

/**
 * Reports the SDK's events of an ad.
 */
public class EventDispatcher {

    private static final String TAG = LogTags.forClass(EventDispatcher.class);

    public void dispatch(Context context, SdkEvent event, ErrorEvent errorEvent, int value, AdItem item) {
        // A null errorEvent prints as "null". The item must not be null, because its video URL is
        // read here.
        Log.i(TAG, event.getEvent() + " " + value + " " + errorEvent + " for " + item.getVideoUrl());
    }
}
