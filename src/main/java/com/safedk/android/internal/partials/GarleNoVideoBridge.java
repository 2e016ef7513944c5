/*
 * Wraps MediaPlayer.start for one package prefix: the player is handed to CreativeInfoManager
 * first, then playback starts.
 */
package com.safedk.android.internal.partials;

import android.media.MediaPlayer;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

/**
 * Bridge between GarleNo SDK and the SafeDK SDK - video events
 */
public class GarleNoVideoBridge {

    private static final String GARLENO_PACKAGE_PREFIX = "com.garleno.ai.sdk";

    public static void MediaPlayerStart(MediaPlayer mediaPlayer) throws IllegalStateException {
        Logger.d("GarleNoVideo|SafeDK: Partial-Video> Lcom/safedk/android/internal/partials/GarleNoVideoBridge;->MediaPlayerStart(Landroid/media/MediaPlayer;)V");

        // Any Exception from logging or CreativeInfoManager is logged and dropped, so playback
        // still starts. An IllegalStateException thrown by start itself reaches the caller.
        try {
            Logger.d("VideoBridge", "MediaPlayerStart: " + mediaPlayer);
            CreativeInfoManager.a(GARLENO_PACKAGE_PREFIX, mediaPlayer);
        } catch (Exception e) {
            Logger.d("VideoBridge", "exception in MediaPlayerStart: " + e.getMessage());
        }
        mediaPlayer.start();
    }
}
