/*
 * Forwards the page's player calls to one static DisplayHost shared across instances, so
 * setDisplayHost must run first.
 */
package com.pelmevex.android.adviewfuncs;

/**
 * Script type (mbrix.VideoFuncs) driving the screen's video player from the page.
 */
public class VideoFuncs {

	private static DisplayHost host;

	/** control style the page asked for: 0 none, else the player's controls */
	public int controlStyle;

	public static void setDisplayHost(DisplayHost displayHost) {
		host = displayHost;
	}

	public void newPlayer(String url) {
		host.newPlayer(url);
	}

	public void play() {
		// The page sets controlStyle on the instance, and it reaches the host only here, just
		// before playback starts.
		host.setControlStyle(controlStyle);
		host.play();
	}

	public void pause() {
		host.pause();
	}

	public void stop() {
		host.stop();
	}

	public void setFrame(int x, int y, int width, int height) {
		host.setFrame(x, y, width, height);
	}

	public float getCurrentPlaybackTime() {
		return host.getCurrentPlaybackTime();
	}
}
