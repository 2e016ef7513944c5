/*
 * Callbacks a video view makes as seeking, playing, pausing or stopping begins or ends.
 */
package com.pelmevex.android.player;

/**
 * Playback state changes of PelmeVexVideoView.
 */
public interface PlaybackListener {

	void onSeekForwardStarted();

	void onSeekBackwardStarted();

	void onSeekStopped();

	void onPlaybackStopped();

	void onPlaybackStarted();

	void onPlaybackPaused();
}
