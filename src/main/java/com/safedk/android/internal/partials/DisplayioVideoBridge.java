/*
 * Reports each io.display.sdk MediaPlayer start to CreativeInfoManager.a and then starts playback.
 */
package com.safedk.android.internal.partials;

import android.media.MediaPlayer;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

public class DisplayioVideoBridge {

    public static void MediaPlayerStart(MediaPlayer mp) throws IllegalStateException {
        Logger.d("DisplayioVideo|SafeDK: Partial-Video> Lcom/safedk/android/internal/partials/DisplayioVideoBridge;->MediaPlayerStart(Landroid/media/MediaPlayer;)V");

        try {
            Logger.d("VideoBridge", "MediaPlayerStart: " + mp);
            CreativeInfoManager.a("io.display.sdk", mp);
        } catch (Exception e) {
            Logger.d("VideoBridge", "exception in MediaPlayerStart: " + e.getMessage());
        }

        // Reporting failures were caught above, so start always runs. Its own
        // IllegalStateException still reaches the caller.
        mp.start();
    }
}
