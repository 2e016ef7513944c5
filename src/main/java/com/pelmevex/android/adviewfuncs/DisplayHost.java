/*
 * Implemented by the ad screen. DelegateFuncs uses the reward, URL, session and social calls, and
 * VideoFuncs uses the player calls.
 */
package com.pelmevex.android.adviewfuncs;

import java.util.HashMap;

/**
 * What the ad's page may ask of the screen showing it, through DelegateFuncs and VideoFuncs.
 */
public interface DisplayHost {

	void rewardConfirmation();

	void newPlayer(String url);

	void openURL(String url);

	HashMap<String, String> getSession();

	HashMap<String, String> getSocialVars();

	float getCurrentPlaybackTime();

	/**
	 * VideoFuncs.play sets this just before calling play.
	 */
	void setControlStyle(int style);

	int getControlStyle();

	void play();

	void pause();

	void stop();

	void setFrame(int x, int y, int width, int height);
}
