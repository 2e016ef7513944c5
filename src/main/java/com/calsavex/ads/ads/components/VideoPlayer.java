/*
 * Plays one video in a view built by render: a black layout holding a SurfaceView, a countdown
 * text and a hidden skip button. render must run before start. start prepares MediaPlayer
 * asynchronously; once prepared, the player seeks, sets the volume, starts playback and begins a
 * one-second tick. state follows the player through Playing, Paused, Stopped and Completed, and
 * each listener list hears of start, completion, errors and skips. The tick updates the countdown
 * and shows the skip button, and it stops by itself once state leaves Playing.
 */
package com.calsavex.ads.ads.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.safedk.android.internal.partials.DisplayioVideoBridge;

import java.util.ArrayList;

/**
 * Plays one video with MediaPlayer on a surface, with a countdown ("showTimer"), muted start
 * ("defaultMute") and a skip button after "skipAfter" seconds ("skippable").
 */
public class VideoPlayer extends Component {

    public enum PlayerState {
        Idle, Playing, Paused, Stopped, Completed
    }

    public interface OnStartListener {
        void onStart();
    }

    public interface OnCompletionListener {
        void onComplete();
    }

    public interface OnErrorListener {
        void onError(int what, int extra, String message);
    }

    public interface OnSkipListener {
        void onSkip();
    }

    /**
     * Public, and read by the tick; only Playing keeps the tick running.
     */
    public PlayerState state = PlayerState.Idle;

    private MediaPlayer mediaPlayer;
    private RelativeLayout view;
    private TextView timerText;
    private Button skipButton;
    /**
     * Set at prepare time from defaultMute: 0 when muted, 1 otherwise.
     */
    private float volume = 1f;
    private boolean visible = true;
    private Handler handler = new Handler(Looper.getMainLooper());

    private ArrayList<OnStartListener> startListeners = new ArrayList<>();
    private ArrayList<OnCompletionListener> completionListeners = new ArrayList<>();
    private ArrayList<OnErrorListener> errorListeners = new ArrayList<>();
    private ArrayList<OnSkipListener> skipListeners = new ArrayList<>();

    /**
     * Reschedules itself every second while Playing. A pause, stop, completion or error ends the
     * chain at its next run.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != PlayerState.Playing) return;
            // Counts whole seconds left, rounded down: a 30000 ms duration at position 12500 ms
            // gives 17.
            int left = (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000;
            if (isFeatureSet("showTimer")) timerText.setText(String.valueOf(Math.max(left, 0)));
            // With skipAfter 5, the button appears on the first tick at or past 5000 ms and stays
            // visible after that.
            if (isFeatureSet("skippable") && skipButton.getVisibility() != View.VISIBLE
                    && mediaPlayer.getCurrentPosition() >= getOption("skipAfter") * 1000) {
                skipButton.setVisibility(View.VISIBLE);
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void render(Context context) {
        view = new RelativeLayout(context);
        view.setBackgroundColor(Color.BLACK);

        SurfaceView surface = new SurfaceView(context);
        RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.addView(surface, surfaceParams);

        timerText = new TextView(context);
        timerText.setTextColor(Color.WHITE);
        view.addView(timerText);

        skipButton = new Button(context);
        skipButton.setText("Skip");
        skipButton.setVisibility(View.GONE);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback stops before the skip listeners are told, so they see state Stopped.
                stop();
                for (OnSkipListener listener : new ArrayList<>(skipListeners)) listener.onSkip();
            }
        });
        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.addView(skipButton, skipParams);

        // The player is created here, so start, stop and the other controls depend on render
        // having run.
        mediaPlayer = new MediaPlayer();
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The video draws only once the surface exists; until then the player has no
                // display.
                if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    /**
     * Prepares the video and starts it at the given second; listeners hear of the start, the end
     * and any error.
     */
    public void start(Uri uri, final double playFrom) {
        try {
            mediaPlayer.setDataSource(view.getContext(), uri);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // playFrom is in seconds and seekTo takes milliseconds, so 2.5 seeks to 2500.
                    if (playFrom > 0) mp.seekTo((int) (playFrom * 1000));
                    volume = isFeatureSet("defaultMute") ? 0f : 1f;
                    mp.setVolume(volume, volume);
                    DisplayioVideoBridge.MediaPlayerStart(mp);
                    // state becomes Playing before the listeners and the first tick run; otherwise
                    // the tick would return at once.
                    state = PlayerState.Playing;
                    for (OnStartListener listener : new ArrayList<>(startListeners)) listener.onStart();
                    tick.run();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    state = PlayerState.Completed;
                    for (OnCompletionListener listener : new ArrayList<>(completionListeners)) listener.onComplete();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    state = PlayerState.Stopped;
                    for (OnErrorListener listener : new ArrayList<>(errorListeners)) listener.onError(what, extra, "playback error");
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Failures before preparation, such as an unreadable URI, reach the error listeners
            // with what and extra both set to 0.
            for (OnErrorListener listener : new ArrayList<>(errorListeners)) listener.onError(0, 0, e.getLocalizedMessage());
        }
    }

    public void stop() {
        // MediaPlayer.stop is called only after playback has started. From Idle or Completed, the
        // state is just set to Stopped.
        if (state == PlayerState.Playing || state == PlayerState.Paused) {
            mediaPlayer.stop();
        }
        state = PlayerState.Stopped;
    }

    public void pause() {
        if (state == PlayerState.Playing) {
            mediaPlayer.pause();
            state = PlayerState.Paused;
        }
    }

    public void resume() {
        // Only a paused player resumes, and tick.run restarts the countdown chain that ended
        // during the pause.
        if (state == PlayerState.Paused) {
            DisplayioVideoBridge.MediaPlayerStart(mediaPlayer);
            state = PlayerState.Playing;
            tick.run();
        }
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    /**
     * Seconds.
     */
    public double getDuration() {
        // Divides MediaPlayer's milliseconds by 1000, so 30500 gives 30.5.
        return mediaPlayer.getDuration() / 1000.0;
    }

    public float getVolumeLevel() {
        return volume;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void hideView() {
        // Hides the layout that holds the surface and controls; playback itself is not paused.
        view.setVisibility(View.GONE);
    }

    public void setupLayoutForFrameless() {
        view.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setLayoutParams(ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
    }

    public void setBackground(Drawable background) {
        view.setBackground(background);
    }

    public RelativeLayout getView() {
        return view;
    }

    public TextView getTimerText() {
        return timerText;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void addOnStartListener(OnStartListener listener) {
        startListeners.add(listener);
    }

    public void addOnCompleteListener(OnCompletionListener listener) {
        completionListeners.add(listener);
    }

    public void addOnErrorListener(OnErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addOnSkipListener(OnSkipListener listener) {
        skipListeners.add(listener);
    }
}
