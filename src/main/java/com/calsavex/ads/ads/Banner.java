/*
 * Builds inline banner ad units from a server format string and provides two variants: a VAST
 * video banner and an HTML banner. createAdUnit picks the class, and callers then preload or
 * render the unit with a Context and later close it. Each variant tracks its view with a
 * ViewabilityMeasurer and marks the impression once, when more than 50 percent of the view is
 * visible. The video variant also pauses and resumes playback as visibility changes. Closing
 * collapses or hides the view.
 */
package com.calsavex.ads.ads;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.calsavex.ads.BannerPlacement;
import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.components.Container;
import com.calsavex.ads.ads.components.OmController;
import com.calsavex.ads.ads.components.VideoPlayer;
import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.ads.supers.BannerAdInterface;
import com.calsavex.ads.ads.supers.HtmlAd;
import com.calsavex.ads.ads.supers.VastAd;
import com.calsavex.ads.ads.tools.FileLoader;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.safedk.android.internal.partials.DisplayioVideoBridge;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class Banner {

	/**
	 * Maps the three markup formats to an HtmlBanner tagged "html" and "videoVast" to a VastBanner
	 * tagged "video"; any other format returns null, and a null format throws NullPointerException
	 * from the String switch.
	 */
	static AdUnit createAdUnit(String format, String requestId, JSONObject data, JSONObject raw) {
		AdUnit ad = null;

		switch (format) {
			case "html":
			case "jsTag":
			case "mraidTag":
				ad = new HtmlBanner(requestId, data, raw);
				ad.setFormat("html");
				break;
			case "videoVast":
				ad = new VastBanner(requestId, data, raw);
				ad.setFormat("video");
				break;
		}

		return ad;
	}

	static class VastBanner extends VastAd implements BannerAdInterface {
		/**
		 * Created in render, so it stays null before the first render; close checks it for that
		 * reason.
		 */
		ViewabilityMeasurer viewabilityMeasurer;

		public VastBanner(String placementId, JSONObject data, JSONObject flatAd) {
			super(placementId, data, flatAd);
		}

		@Override
		public void close() {
			super.close();

			try {
				// On HONEYCOMB and later the height is animated down; older devices only hide the
				// player view.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					final View view = this.getView();
					final int initialHeight = view.getLayoutParams().height;

					// An already collapsed view returns here, before the measurer and the player
					// are stopped.
					if (initialHeight == 0) return;

					ValueAnimator anim = ValueAnimator.ofInt(initialHeight, 0);
					// The cast requires the view to sit in a RelativeLayout; other parents throw
					// ClassCastException.
					final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getView().getLayoutParams();

					anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						public void onAnimationUpdate(ValueAnimator valueAnimator) {
							// Each frame writes the animated height straight into the shared
							// params and asks for a new layout, shrinking the view over 400 ms.
							params.height = (Integer) valueAnimator.getAnimatedValue();
							params.topMargin *= (Integer) valueAnimator.getAnimatedValue() / initialHeight;
							params.bottomMargin *= (Integer) valueAnimator.getAnimatedValue() / initialHeight;
							view.requestLayout();
						}
					});

					anim.setDuration(400);
					anim.start();
				} else {
					player.hideView();
				}

				if (viewabilityMeasurer != null) viewabilityMeasurer.stopTracking();
				player.stop();

			} catch (AdViewException e) {
				Log.e("com.calsavex.ads.ads", "Player is not defined.");
			}

		}

		@Override
		public void render(Context context) throws DioSdkInternalException {
			// A weak reference lets the host context be collected while the ad object lives on.
			this.context = new WeakReference<>(context);
			renderAdComponents();

			boolean frameless;

			try {
				// If the placement lookup fails, the banner falls back to the framed layout.
				frameless = ((BannerPlacement) Controller.getInstance().getPlacement(this.getPlacementId())).isFrameless();
			} catch (DioSdkException e) {
				e.printStackTrace();
				frameless = false;
			}

			if (frameless) player.setupLayoutForFrameless();

			// Set before tracking starts, so a container that checks hasBeenRendered will not
			// render this unit twice.
			beenRendered = true;

			viewabilityMeasurer = new ViewabilityMeasurer(50);
			viewabilityMeasurer.setOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {
				@Override
				public void onViewabilityChange(int viewablePercentage) {
					// Strictly more than 50 percent counts as viewable: 51 resumes playback and
					// marks the impression if needed, while exactly 50 pauses.
					boolean isViewable = viewablePercentage > 50;

					player.setVisible(isViewable);

					if (isViewable) {
						if (!impressed) markImpressed();
						if (!player.isPlaying()) {
							player.resume();
						}
					} else {
						if (player.isPlaying()) {
							player.pause();
						}
					}
				}
			});

			viewabilityMeasurer.track(player.getView());

			// Playback starts from the file that preload downloaded.
			playFromFile();
		}

		@Override
		public void preload() {

			try {
				// A parse failure is only printed; a missing videoData is then caught by the null
				// check below.
				parseMediaFile();
			} catch (DioSdkInternalException e) {
				e.printStackTrace();
			}

			// Without media data, every preload listener gets onError and no download starts.
			if (videoData == null) {
				for (OnPreloadListener listener : preloadListeners) {
					listener.onError();
				}
				return;
			}

			// optString yields an empty string when the media has no url key, and that empty
			// string is passed to FileLoader.
			this.url = videoData.optString("url");

			FileLoader fileLoader = new FileLoader(this.url);
			fileLoader.setListener(new FileLoader.OnLoadedListener() {
				@Override
				public void onLoaded() {
					// The loader's outcome is fanned out to every registered preload listener.
					for (OnPreloadListener listener : preloadListeners) {
						listener.onLoaded();
					}
				}

				@Override
				public void onLoadError() {
					for (OnPreloadListener listener : preloadListeners) {
						listener.onError();
					}
				}
			});
			fileLoader.exec();

			// Called after exec returns, whichever loader callback later fires.
			callMetricAdLoad();
		}

		@Override
		protected void setVideoFeatures() {
			this.player.setFeature("defaultMute", true);
			this.player.setFeature("soundControl", true);
			this.player.setFeature("showTimer", true);
			this.player.setFeature("continuous", true);
			this.player.setFeature("adLabel", true);
			this.player.setFeature("viewabilityChange", true);

			// On completion the media player is started again through the bridge, the timer text
			// is removed, and the state is set back to Playing.
			this.player.addOnCompleteListener(new VideoPlayer.OnCompletionListener() {
				@Override
				public void onComplete() {
					DisplayioVideoBridge.MediaPlayerStart(player.getMediaPlayer());

					player.getView().removeView(player.getTimerText());
					player.state = VideoPlayer.PlayerState.Playing;
				}
			});
		}
	}

	static class HtmlBanner extends HtmlAd implements BannerAdInterface {
		ViewabilityMeasurer viewabilityMeasurer;

		public HtmlBanner(String placementId, JSONObject data, JSONObject flatAd) {
			super(placementId, data, flatAd);
		}

		@Override
		public void close() {
			super.close();

			// Without layout params nothing is collapsed and tracking is not stopped.
			if (this.getView().getLayoutParams() != null) {
				this.getView().getLayoutParams().height = 0;
				this.getView().requestLayout();
				if (viewabilityMeasurer != null) viewabilityMeasurer.stopTracking();
			}
		}

		@Override
		public void render(Context context) {
			this.context = new WeakReference<>(context);
			renderComponents(context);

			// Session setup, the onView callback and viewability tracking wait until the container
			// reports it is open, so measuring starts only once the view is shown.
			this.container.setOnOpenListener(new Container.OnOpenListener() {
				@Override
				public void onOpen() {
					setOmAdSession(OmController.getInstance().createHtmlAdSession(webView, null));

					if (impressionListener != null) impressionListener.onView();

					viewabilityMeasurer = new ViewabilityMeasurer(20);
					viewabilityMeasurer.setOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {
						@Override
						public void onViewabilityChange(int viewablePercentage) {
							// The threshold here is also above 50 percent, independent of the 20
							// passed to the measurer.
							if (viewablePercentage > 50 && !impressed) {
								markImpressed();
							}
						}
					});
					viewabilityMeasurer.track(getView());
				}
			});

			this.webView.setBackgroundColor(Color.TRANSPARENT);

			// adLayout must already carry RelativeLayout.LayoutParams; they are changed in place
			// so the ad fills its container with no margins.
			RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
			adLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			adLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			adLayoutParams.setMargins(0, 0, 0, 0);
		}

		@Override
		public View getView() {
			// Returns the container layout rather than the web view, so sizing and collapsing act
			// on the whole banner.
			return container.getLayout();
		}

		@Override
		public void fallback() {
			// Flags the fallback and tracks it, then reports no fill to each preload listener
			// instead of an error.
			super.setFallbackTriggered(true);
			callMetricTracking("fallback");

			for (OnPreloadListener listener : preloadListeners) {
				listener.onNoFill();
			}
		}

		/**
		 * Inline HTML banners set no container features.
		 */
		@Override
		public void setupContainerFeatures() {

		}

		/**
		 * The custom close flag has no effect on banners.
		 */
		@Override
		public void useCustomClose(boolean customClose) {

		}

	}
}
