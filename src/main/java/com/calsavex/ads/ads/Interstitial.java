/*
 * Maps full screen ad formats to their units and holds the two kinds of unit. The HTML unit shows
 * markup in a container with a delayed close button. The VAST video unit plays in the rewarded
 * video template, and its close button appears only when the video ends. Both render into the
 * SDK's activity, which must be a DioGenericActivity, and both enable its back button when their
 * close button appears.
 */
package com.calsavex.ads.ads;

import android.content.Context;

import com.calsavex.ads.DioGenericActivity;
import com.calsavex.ads.ads.components.Container;
import com.calsavex.ads.ads.components.OmController;
import com.calsavex.ads.ads.components.VideoPlayer;
import com.calsavex.ads.ads.components.templates.InteractiveView;
import com.calsavex.ads.ads.components.templates.RewardedVideoView;
import com.calsavex.ads.ads.supers.HtmlAd;
import com.calsavex.ads.ads.supers.VastAd;
import com.calsavex.ads.ads.tools.FileLoader;
import com.calsavex.ads.exceptions.DioSdkInternalException;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class Interstitial {

    /**
     * Maps a server ad format to a full screen ad unit; any other format returns null.
     */
    static AdUnit createAdUnit(String format, String requestId, JSONObject data, JSONObject offering) {
        AdUnit ad = null;

        // format must not be null, since switching on a null String throws NullPointerException.
        switch (format) {
            case "html":
            case "jsTag":
            case "mraidTag":
                ad = new InterstitialHtml(requestId, data, offering);
                // All three markup formats share one unit and are recorded under the single format
                // "html".
                ad.setFormat("html");
                break;
            case "videoVast":
                ad = new BaseUnit(requestId, data, offering);
                ad.setFormat("video");
                break;
        }

        return ad;
    }

    /**
     * An HTML ad shown full screen in the SDK's activity, with a close button after its countdown.
     */
    public static class InterstitialHtml extends HtmlAd {

        public InterstitialHtml(String requestId, JSONObject data, JSONObject offering) {
            super(requestId, data, offering);
        }

        @Override
        public void render(Context context) throws DioSdkInternalException {
            this.context = new WeakReference<>(context);
            // The cast throws ClassCastException for any context that is not the SDK's activity.
            this.activity = (DioGenericActivity) context;
            renderComponents(context);
            // The container's layout becomes the whole screen. The components must be rendered
            // first so that the layout holds the ad view.
            activity.setContentView(container.getLayout());
        }

        @Override
        public void setupContainerFeatures() {
            this.container.setFeature("closeButton", true);
            // The delay in milliseconds is the wait plus the countdown. xButtonAfter 2 with no
            // xButtonCountdown gives 2*1000 + 5*1000 = 7000; with neither key it is 5000.
            this.container.setOption("closeButtonDelay",
                    this.data.optInt("xButtonAfter", 0) * 1000 + this.data.optInt("xButtonCountdown", 5) * 1000);

            this.container.setOnCloseListener(new Container.OnCloseListener() {
                @Override
                public void onClose() {
                    // The ad is marked not viewable and hidden before closeAd tears it down.
                    setViewable(false);
                    setContainerState("hidden");
                    closeAd();
                }
            });

            this.container.setOnCloseEnabledListener(new Container.OnCloseEnabledListener() {
                @Override
                public void onCloseEnabled() {
                    if (activity != null) activity.setBackEnabled(true);
                }
            });

            this.container.setOnOpenListener(new Container.OnOpenListener() {
                @Override
                public void onOpen() {
                    setOmAdSession(OmController.getInstance().createHtmlAdSession(webView, container.getCloseButtonContainedView()));
                    markImpressed();
                }
            });
        }

        @Override
        public void fallback() {
            // Records the fallback metric, then tells every preload listener there is no fill
            // rather than a load error.
            super.setFallbackTriggered(true);
            callMetricTracking("fallback");

            for (OnPreloadListener listener : preloadListeners) {
                listener.onNoFill();
            }
        }

        @Override
        public void useCustomClose(boolean customClose) {
            // Only changes the feature flag, so it affects the close button only if it is set
            // before the container schedules the button.
            this.container.setFeature("closeButton", !customClose);
        }
    }

    /**
     * A VAST video played full screen in the rewarded video template; the close button comes when
     * the video completes.
     */
    public static class BaseUnit extends VastAd {
        private Container container;

        public BaseUnit(String requestId, JSONObject data, JSONObject offering) {
            super(requestId, data, offering);
        }

        @Override
        public void preload() {
            try {
                parseMediaFile();
            } catch (DioSdkInternalException e) {
                broadCastPreloadError();
                return;
            }

            // parseMediaFile fills videoData, so this read must come after it.
            this.url = videoData.optString("url");

            FileLoader fileLoader = new FileLoader(this.url);
            fileLoader.setListener(new FileLoader.OnLoadedListener() {
                @Override
                public void onLoaded() {
                    broadcastPreloadSuccess();
                }

                @Override
                public void onLoadError() {
                    broadCastPreloadError();
                }
            });
            fileLoader.exec();

            // Called as soon as exec returns, whichever load listener fires.
            callMetricAdLoad();
        }

        @Override
        public void render(Context context) {
            this.context = new WeakReference<>(context);
            this.activity = (DioGenericActivity) context;

            // Always uses the vertical layout; the current orientation is passed so the template
            // can fit it.
            RewardedVideoView template = new RewardedVideoView(context, InteractiveView.LAYOUT_VERTICAL, getOrientation());
            template.setAppName(advertiserName);
            template.setCtaButtonText(data.optString("cta", "Install"));
            template.setOnCtaButtonClickListener(new InteractiveView.OnCtaButtonClickListener() {
                @Override
                public void onClick() {
                    // Uses the VAST clickThrough when present, and the advertiser's click URL
                    // otherwise.
                    redirect(videoData.optString("clickThrough", advertiserClickUrl));
                }
            });
            if (isRewardedVideo) {
                // When isRewardedVideo is true this object must be a RewardedVideo, or the cast
                // throws ClassCastException.
                template.setRewardName(((RewardedVideo) this).getRewardType());
                template.setRewardAmount(((RewardedVideo) this).getRewardAmount());
            }

            // A second loader on the same URL only supplies the URI of the file that preload
            // fetched.
            FileLoader cached = new FileLoader(this.url);
            cached.exec();
            template.setVideoUri(cached.getUri());

            container = new Container(context);
            container.setView(template.getView());
            container.setOnCloseListener(new Container.OnCloseListener() {
                @Override
                public void onClose() {
                    // Closing ends the activity, whose onDestroy then closes the ad.
                    activity.finish();
                }
            });
            container.setOnCloseEnabledListener(new Container.OnCloseEnabledListener() {
                @Override
                public void onCloseEnabled() {
                    activity.setBackEnabled(true);
                }
            });
            container.setOnOpenListener(new Container.OnOpenListener() {
                @Override
                public void onOpen() {
                    markImpressed();
                }
            });
            activity.setContentView(container.getLayout());

            // player must be set before setVideoFeatures registers its listeners, and both must
            // happen before startVideo so that no event is missed.
            player = template.getVideoPlayer();
            setVideoFeatures();
            template.startVideo(0);
            beenRendered = true;
        }

        @Override
        protected void setVideoFeatures() {
            player.setFeature("showTimer", true);
            player.setFeature("soundControl", true);
            player.addOnCompleteListener(new VideoPlayer.OnCompletionListener() {
                @Override
                public void onComplete() {
                    if (eventListener != null) {
                        // The listener hears of completion before the close button is offered.
                        eventListener.onAdCompleted(BaseUnit.this);
                    }
                    // closeButtonDelay is never set on this container, so getOption gives 0 and
                    // the button is added on the next main-loop turn after completion.
                    container.setFeature("closeButton", true);
                    container.render();
                }
            });
        }
    }
}
