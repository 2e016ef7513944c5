/*
 * Extends VideoView so that play, pause, stop and seek also notify an optional PlaybackListener.
 * Each public operation logs its call and checks DexBridge.isSDKEnabled. When the SDK is enabled,
 * the operation runs a matching safedk_ method, which holds the actual behaviour, between
 * startMeasure and stopMeasure on StartTimeStats. When it is disabled, pause, stopPlayback and
 * seekTo fall back to plain VideoView, start and setPlaybackListener return without acting, and
 * onMeasure reports a zero size. Constructors follow the same logging and timing pattern around
 * VideoView's own constructors.
 */
package com.pelmevex.android.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class PelmeVexVideoView extends VideoView {

    /**
     * Stays null until setPlaybackListener runs with the SDK enabled; every callback site checks
     * it for null.
     */
    private PlaybackListener playbackListener;

    public PelmeVexVideoView(Context context) {
        // The extra StartTimeStats argument selects a private constructor. Evaluating it logs the
        // call before any superclass code runs, since Java allows no statements before this() or
        // super().
        this(context, logConstruction("Lcom/pelmevex/android/player/PelmeVexVideoView;-><init>(Landroid/content/Context;)V"));
    }

    public PelmeVexVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, logConstruction("Lcom/pelmevex/android/player/PelmeVexVideoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"));
    }

    public PelmeVexVideoView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, logConstruction("Lcom/pelmevex/android/player/PelmeVexVideoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"));
    }

    private PelmeVexVideoView(Context context, StartTimeStats stats) {
        // Measurement starts inside the super argument and stops after super returns, so the
        // measured span covers VideoView's own constructor.
        super(measureConstruction(context, "Lcom/pelmevex/android/player/PelmeVexVideoView;-><init>(Landroid/content/Context;)V"));
        stats.stopMeasure("Lcom/pelmevex/android/player/PelmeVexVideoView;-><init>(Landroid/content/Context;)V");
    }

    private PelmeVexVideoView(Context context, AttributeSet attrs, StartTimeStats stats) {
        super(measureConstruction(context, "Lcom/pelmevex/android/player/PelmeVexVideoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"), attrs);
        stats.stopMeasure("Lcom/pelmevex/android/player/PelmeVexVideoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    private PelmeVexVideoView(Context context, AttributeSet attrs, int defStyle, StartTimeStats stats) {
        super(measureConstruction(context, "Lcom/pelmevex/android/player/PelmeVexVideoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"), attrs, defStyle);
        stats.stopMeasure("Lcom/pelmevex/android/player/PelmeVexVideoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    // Logs the constructor call and fetches the timing stats before the superclass constructor runs.
    private static StartTimeStats logConstruction(String signature) {
        Logger.d("PelmeVex|SafeDK: Execution> " + signature);
        return StartTimeStats.getInstance();
    }

    // Logs the constructor call and starts its measurement before the superclass constructor runs.
    private static Context measureConstruction(Context context, String signature) {
        Logger.d("PelmeVex|SafeDK: Execution> " + signature);
        DexBridge.startMeasureIfSDKEnabled("com.pelmevex.android|" + signature);
        // Handing the context straight back lets this call sit inside the super argument list.
        return context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        /*
        This sets the Creative view to a 0,0 surface when the SDK is disabled.
        */
        if(!DexBridge.isSDKEnabled("com.pelmevex.android")){
            setMeasuredDimension(0,0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void pause() {
        Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/player/PelmeVexVideoView;->pause()V");
        // With the SDK disabled, this is a plain pause with no listener callback and no timing.
        if (!DexBridge.isSDKEnabled("com.pelmevex.android")) {
            super.pause();
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/player/PelmeVexVideoView;->pause()V");
        // startMeasure and stopMeasure take the same signature string, so they must stay paired
        // around the call.
        safedk_MediaBrixVideoView_pause();
        stats.stopMeasure("Lcom/pelmevex/android/player/PelmeVexVideoView;->pause()V");
    }

    /**
     * Public and unguarded, so calling it directly skips both the enabled check and the timing.
     * The listener hears of the pause only after VideoView has paused.
     */
    public void safedk_MediaBrixVideoView_pause() {
        super.pause();
        if (playbackListener != null) {
            playbackListener.onPlaybackPaused();
        }
    }

    public void stopPlayback() {
        Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/player/PelmeVexVideoView;->stopPlayback()V");
        if (!DexBridge.isSDKEnabled("com.pelmevex.android")) {
            super.stopPlayback();
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/player/PelmeVexVideoView;->stopPlayback()V");
        safedk_MediaBrixVideoView_stopPlayback();
        stats.stopMeasure("Lcom/pelmevex/android/player/PelmeVexVideoView;->stopPlayback()V");
    }

    /**
     * Follows the same order as pause: VideoView stops first, then onPlaybackStopped fires.
     */
    public void safedk_MediaBrixVideoView_stopPlayback() {
        super.stopPlayback();
        if (playbackListener != null) {
            playbackListener.onPlaybackStopped();
        }
    }

    public void seekTo(int msec) {
        Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/player/PelmeVexVideoView;->seekTo(I)V");
        if (!DexBridge.isSDKEnabled("com.pelmevex.android")) {
            super.seekTo(msec);
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/player/PelmeVexVideoView;->seekTo(I)V");
        safedk_MediaBrixVideoView_seekTo(msec);
        stats.stopMeasure("Lcom/pelmevex/android/player/PelmeVexVideoView;->seekTo(I)V");
    }

    public void safedk_MediaBrixVideoView_seekTo(int msec) {
        if (playbackListener != null) {
            // Direction is judged against the position before the seek is issued. At 5000 ms,
            // seekTo(8000) reports forward, seekTo(2000) reports backward, and seekTo(5000)
            // reports neither.
            if (msec > getCurrentPosition()) {
                playbackListener.onSeekForwardStarted();
            }
            else if (msec < getCurrentPosition()) {
                playbackListener.onSeekBackwardStarted();
            }
        }
        // The seek runs whether or not a listener is set.
        super.seekTo(msec);
    }

    public void start() {
        Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/player/PelmeVexVideoView;->start()V");
        // Unlike pause and seekTo, a disabled SDK leaves playback unstarted rather than falling
        // back to VideoView.start.
        if (!DexBridge.isSDKEnabled("com.pelmevex.android")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/player/PelmeVexVideoView;->start()V");
        safedk_MediaBrixVideoView_start();
        stats.stopMeasure("Lcom/pelmevex/android/player/PelmeVexVideoView;->start()V");
    }

    public void safedk_MediaBrixVideoView_start() {
        // Playback starts before onPlaybackStarted fires, matching the pause and stop callbacks
        // that follow their VideoView calls.
        VideoViewPlay();
        if (playbackListener != null) {
            playbackListener.onPlaybackStarted();
        }
    }

    public void setPlaybackListener(PlaybackListener listener) {
        Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/player/PelmeVexVideoView;->setPlaybackListener(Lcom/pelmevex/android/player/PlaybackListener;)V");
        // When the SDK is disabled the listener is never stored, so every later callback is
        // skipped as well.
        if (!DexBridge.isSDKEnabled("com.pelmevex.android")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/player/PelmeVexVideoView;->setPlaybackListener(Lcom/pelmevex/android/player/PlaybackListener;)V");
        safedk_MediaBrixVideoView_setPlaybackListener(listener);
        stats.stopMeasure("Lcom/pelmevex/android/player/PelmeVexVideoView;->setPlaybackListener(Lcom/pelmevex/android/player/PlaybackListener;)V");
    }

    public void safedk_MediaBrixVideoView_setPlaybackListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    private void VideoViewPlay() {
        Logger.d("PelmeVexVideo|SafeDK: Partial-Video> Lcom/pelmevex/android/player/PelmeVexVideoView;->safedk_videoview_MediaBrixVideoView_VideoViewPlay_1cd25093e0b187dede2869d94281a264()V");
        // A failure in the CreativeInfoManager call is only logged, so playback still starts
        // below.
        try {
            Logger.d("VideoBridge", "VideoViewPlay: player " + this);
            CreativeInfoManager.a("com.pelmevex.android", this);
        } catch (Exception e) {
            Logger.d("VideoBridge", "exception in VideoViewPlay: " + e.getMessage());
        }
        super.start();
    }
}
