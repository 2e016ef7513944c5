/*
 * Wraps MediaPlayer.start and setDataSource so each player is handed to CreativeInfoManager.a,
 * together with a fixed library package string, before the real call runs. Any exception from that
 * logging and hand-off is caught and only logged, so it never prevents the player call, while
 * exceptions from the player itself propagate unchanged.
 */
package com.safedk.android.internal.partials;

import android.media.MediaPlayer;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.FileDescriptor;
import java.io.IOException;

public class AndroidScalableVideoViewVideoBridge {
    public static void MediaPlayerStart(MediaPlayer mp) throws IllegalStateException {
        Logger.d("AndroidScalableVideoViewVideo|SafeDK: Partial-Video> Lcom/safedk/android/internal/partials/AndroidScalableVideoViewVideoBridge;->MediaPlayerStart(Landroid/media/MediaPlayer;)V");
        try {
            Logger.d("VideoBridge", "MediaPlayerStart: " + mp);
            CreativeInfoManager.a("com.yqritc.scalablevideoview", mp);
        } catch (Exception e) {
            Logger.d("VideoBridge", "exception in MediaPlayerStart: " + e.getMessage());
        }
        mp.start();
    }

    public static void MediaPlayerSetDataSource(MediaPlayer mp, FileDescriptor fd)
            throws IOException, IllegalArgumentException, IllegalStateException {
        Logger.d("AndroidScalableVideoViewVideo|SafeDK: Partial-Video> Lcom/safedk/android/internal/partials/AndroidScalableVideoViewVideoBridge;->MediaPlayerSetDataSource(Landroid/media/MediaPlayer;Ljava/io/FileDescriptor;)V");
        try {
            Logger.d("VideoBridge", "MediaPlayerSetDataSource: player " + mp + ", fd " + fd);
            // The same FileDescriptor is passed here first, so it must still be valid when
            // setDataSource uses it on the next step.
            CreativeInfoManager.a("com.yqritc.scalablevideoview", mp, fd);
        } catch (Exception e) {
            Logger.d("VideoBridge", "exception in MediaPlayerSetDataSource: " + e.getMessage());
        }
        mp.setDataSource(fd);
    }
}
