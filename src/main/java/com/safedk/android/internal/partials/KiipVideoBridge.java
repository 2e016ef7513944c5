/*
 * Records a VideoView about to play with CreativeInfoManager.a and then starts playback.
 */
package com.safedk.android.internal.partials;

import android.widget.VideoView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

/**
 * Wraps VideoView playback for the "me.lorlato" package so the played creative can be recorded.
 */
public class KiipVideoBridge {
    public static void VideoViewPlay(VideoView player) {
        Logger.d("KiipVideo|SafeDK: Partial-Video> Lcom/safedk/android/internal/partials/KiipVideoBridge;->VideoViewPlay(Landroid/widget/VideoView;)V");

        // Any Exception from logging or recording is caught and logged, so player.start() below
        // still runs; Errors are not caught.
        try {
            Logger.d("VideoBridge", "VideoViewPlay: player " + player);
            CreativeInfoManager.a("me.lorlato",player);
        }catch (Exception e) {
            Logger.d("VideoBridge","exception in VideoViewPlay: " + e.getMessage());
        }

        player.start();
    }
}
