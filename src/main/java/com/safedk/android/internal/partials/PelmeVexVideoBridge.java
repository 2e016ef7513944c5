/*
 * Passes a VideoView to CreativeInfoManager.a under the "com.pelmevex.android" key just before its
 * playback starts.
 */
package com.safedk.android.internal.partials;

import android.widget.VideoView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

public class PelmeVexVideoBridge {

    public static void VideoViewPlay(VideoView videoView) {
        Logger.d("PelmeVexVideo|SafeDK: Partial-Video> Lcom/safedk/android/internal/partials/PelmeVexVideoBridge;->VideoViewPlay(Landroid/widget/VideoView;)V");
        try {
            Logger.d("VideoBridge", "VideoViewPlay: player " + videoView);
            CreativeInfoManager.a("com.pelmevex.android", videoView);
        } catch (Exception ex) {
            Logger.d("VideoBridge", "exception in VideoViewPlay: " + ex.getMessage());
        }
        videoView.start();
    }
}
