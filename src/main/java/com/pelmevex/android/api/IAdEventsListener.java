/*
 * Callbacks the app implements. PelmeVex posts each one to the main thread and drops all of them
 * when no listener was given.
 */
package com.pelmevex.android.api;

/**
 * Ad events, each for the zone it concerns (onStarted once the manifest is loaded).
 */
public interface IAdEventsListener {

	void onStarted(String zone);

	void onAdReady(String zone);

	void onAdUnavailable(String zone);

	void onAdShown(String zone);

	void onAdClicked(String zone);

	void onAdClosed(String zone);

	void onAdRewardConfirmation(String zone);
}
