/*
 * Plays an ad's video with a MediaPlayer on a SurfaceView that has a Skip button, and reports
 * every step to OmidTracker. loadAd starts an asynchronous prepare. Playback begins when the video
 * is both prepared and shown, whichever comes last, and then Impression and Start are tracked.
 * onPause and onResume pause and resume only a playing video. Completion, Skip or back, and player
 * errors are tracked and then sent to the state listener. Completion and skip release the player,
 * so a view plays only once.
 */
package com.garleno.sdk.ui.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garleno.sdk.BaseAd;
import com.garleno.sdk.ads.AdListener;
import com.garleno.sdk.logic.IAdEventListener;
import com.garleno.sdk.logic.IAssetResolver;
import com.garleno.sdk.net.model.AdItem;
import com.garleno.sdk.net.model.SdkEvent;
import com.garleno.sdk.trackers.OmidTracker;
import com.garleno.sdk.ui.model.AdViewModel;

import java.io.IOException;

/**
 * Plays an ad's video, measured through OmidTracker, with a Skip button. A finished video closes
 * the view, Skip or back skips it, and a player error is reported; each goes to the state listener.
 */
public class VideoAdView extends FrameLayout implements IAdView, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * One player per view. It is released on completion or skip and is not reused after that.
     */
    private final MediaPlayer player = new MediaPlayer();
    private BaseAd.AdStateListener stateListener;
    private AdItem adItem;
    /**
     * Set by onPrepared. Together with showing, it decides when play() runs.
     */
    private boolean prepared;
    private boolean showing;
    /**
     * True only while onPause holds a video it paused itself. It lets onResume and skip tell that
     * pause apart from a video that never started.
     */
    private boolean paused;

    public VideoAdView(Context context) {
        super(context);
        SurfaceView surface = new SurfaceView(context);
        // The surface's callbacks give the holder to the player once it exists. Until then the
        // video has no place to draw.
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Button skip = new Button(context);
        skip.setText("Skip");
        skip.setOnClickListener(v -> skip());
        addView(skip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    @Override
    public void setStateListener(BaseAd.AdStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void setAdItem(AdViewModel adViewModel) {
        adItem = adViewModel.getAdItem();
    }

    // The video reports to its state listener alone; these are not used by it.
    @Override
    public void setDeviceId(String deviceId) {
    }

    @Override
    public void setInternalEventListener(IAdEventListener eventListener) {
    }

    @Override
    public void setListener(AdListener listener) {
    }

    @Override
    public void setAssetResolver(IAssetResolver assetResolver) {
    }

    @Override
    public void loadAd() {
        try {
            player.setDataSource(adItem.getVideoUrl());
            // Returns at once. The video is ready only when onPrepared is called later.
            player.prepareAsync();
        } catch (IOException e) {
            // A data source failure goes to the listener with error code 0.
            stateListener.onAdError(this, 0, e);
        }
    }

    /**
     * Plays as soon as the video is prepared.
     */
    @Override
    public void show() {
        // Playback starts in whichever of show and onPrepared runs second. If show comes first,
        // onPrepared plays. If the prepare finishes first, this call plays.
        showing = true;
        if (prepared) {
            play();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (showing) {
            play();
        }
    }

    private void play() {
        // Tracking starts after playback does, and Impression is sent before Start.
        player.start();
        OmidTracker.getInstance().startVideoTracking(this, player, adItem);
        track(SdkEvent.Impression);
        track(SdkEvent.Start);
    }

    private void track(SdkEvent event) {
        OmidTracker.getInstance().trackVideoEvent(getContext(), player, event, false, adItem);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
        // The video is paused only while it plays. Before playback, or when it is already paused,
        // nothing changes and no Pause event is sent.
        if (player.isPlaying()) {
            player.pause();
            paused = true;
            track(SdkEvent.Pause);
        }
    }

    @Override
    public void onResume() {
        // Only a pause made by onPause is resumed, so a host resume does not start a video that
        // show has not started yet.
        if (paused) {
            player.start();
            paused = false;
            track(SdkEvent.Resume);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Complete is tracked while the player is still valid, because track reads it. It is
        // released next, and only then is the listener told.
        track(SdkEvent.Complete);
        player.release();
        stateListener.onAdClosed(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // MediaPlayer's what code becomes the error code, with no throwable. Returning true marks
        // the error handled, so MediaPlayer does not also call onCompletion.
        stateListener.onAdError(this, what, null);
        return true;
    }

    private void skip() {
        // Stop is called only after playback has started, meaning the video is playing now or was
        // paused by onPause.
        if (player.isPlaying() || paused) {
            player.stop();
        }
        // Skip is tracked before release because tracking reads the player.
        track(SdkEvent.Skip);
        player.release();
        stateListener.onAdSkipped(this);
    }

    @Override
    public void onHostBackPressed() {
        skip();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The video starts drawing only after the surface is created.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
