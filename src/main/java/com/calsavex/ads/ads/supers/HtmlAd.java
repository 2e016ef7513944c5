/*
 * Base for ads whose content is HTML markup shown in a WebView, and also the host side of the
 * MRAID bridge that the page calls into. preload builds the view tree (container, adLayout,
 * webView), loads the markup and decides when to broadcast preload success. It uses either a
 * page-finished listener or a countdown timer that polls the loaded flag set by adLoaded.
 * renderComponents must run after preload; once loaded, it attaches the container and shows the
 * ad. Showing the ad fires MRAID events into the page and may schedule an auto-close. The shared
 * flags fallbackTriggered, loaded and isReloading gate which of these paths may report success.
 */
package com.calsavex.ads.ads.supers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calsavex.ads.Controller;
import com.calsavex.ads.R;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.components.Container;
import com.calsavex.ads.ads.components.CustomWebView;
import com.calsavex.ads.ads.components.MraidAdController;
import com.calsavex.ads.ads.components.VideoPlayer;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.DisplayioCameraBridge;
import com.safedk.android.internal.partials.DisplayioNetworkBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HtmlAd extends AdUnit implements MraidAdController.MraidAd {
    /**
     * Once true, adLoaded stops marking the ad loaded and neither success path broadcasts; preload
     * resets it to false.
     */
    protected boolean fallbackTriggered;
    protected boolean isViewable;
    /**
     * Exposed through isMraidEnvObjectCreated/setMraidEnvObjectCreated and reset by preload;
     * createMraidEnvObject does not set it itself.
     */
    protected boolean mraidEnvCreated;
    protected Container container;
    protected FrameLayout adLayout;
    protected CustomWebView webView;
    /**
     * Set when showAd has to re-enable JavaScript and reload the page, so the page-finished
     * listener ignores that reload's finish instead of broadcasting success a second time.
     */
    protected boolean isReloading;

    /**
     * Created at the end of preload, posted on the WebView by showAd for auto-close, and removed
     * either on a web-URL click or in closeAd.
     */
    protected CloseAdRunnable closeAdRunnable;

    private ImageView logoView;
    /**
     * MRAID state string: "loading" after preload, "default" once shown.
     */
    private String containerState;
    /**
     * Filled with defaults in preload and updated by setOrientationProperties; stays null until
     * preload runs.
     */
    private JSONObject orientationProperties;
    /**
     * Milliseconds from "adLoadTimeoutMS", default 0; zero selects page-finished detection in
     * preload, and a positive value selects the countdown timer.
     */
    private int loadTimeout;
    public HtmlAd(String placementID, JSONObject data, JSONObject jimp) {
        super(placementID, data, jimp);

        loadTimeout = data.optInt("adLoadTimeoutMS", 0);
        if(loadTimeout > 0) {
            Log.d(TAG, "adLoaded Timeout detected " + loadTimeout + " ms");
        }
    }

    /**
     * Needs the webView created by preload, so preload has to run first.
     */
    public void renderComponents(Context ctx) {
        this.webView.getSettings().setDefaultTextEncodingName("utf-8");
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.setExternalUrlClickListener(new CustomWebView.ExternalUrlClickListener() {
            @Override
            public void onExternalUrlClick(String url) {
                // Only URLs matching the web-URL pattern cancel a pending auto-close; any other
                // URL is still tracked and redirected, but the timer keeps running.
                if(Patterns.WEB_URL.matcher(url).matches()) {
                    webView.removeCallbacks(closeAdRunnable);
                }

                callClickTracking();
                redirect(url);
            }
        });

        // The ad is only attached and shown once it has reported loaded; otherwise this call only
        // configures the WebView.
        if(loaded) {
            attachContainer();
        }

        // Scale is device height over ad height as a percentage, e.g. 1920 px / 480 = 4.0, giving
        // 400; a negative result is not applied.
        int deviceHeightPx = Controller.getInstance().deviceDescriptor.getPxHeight();
        double div = new Double(deviceHeightPx) / new Double(this.getHeight());
        int dioScaleParam = (int)Math.round(div * 100);;
        if(dioScaleParam >= 0) {
            this.webView.setInitialScale(dioScaleParam);
        }
    }

    @Override
    protected void callImpBeacon() {
        // optString yields "" when the key is absent, so the length check skips the main beacon
        // while the extra beacons below still fire.
        String impFromData = this.data.optString("imp");

        if(impFromData.length() > 0) {
            callBeacon(impFromData);
            Log.d(TAG, "calling impression beacon: " + impFromData);
        }

        callImpExtraBeacons();
    }

    private void callImpExtraBeacons() {
        try {
            // getJSONArray throws when "impExtra" is missing or not an array, and a non-string
            // element throws on the cast; either way the catch logs it, and beacons already sent
            // stay sent.
            JSONArray impExtraList = this.data.getJSONArray("impExtra");
            if (impExtraList.length() > 0) {
                for(int i = 0; i < impExtraList.length(); i++) {
                    String impExtra = (String)impExtraList.get(i);
                    callBeacon(impExtra);
                    Log.d(TAG,"Calling Extra impression beacon: " + impExtra);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to get impression beacons  " + e);
        }
    }

    /**
     * Reuses the container from preload; a new one is only built after detachLayout has cleared
     * it. Both branches end in showAd then addLogo, and addLogo depends on the WebView already
     * having a FrameLayout parent.
     */
    private void attachContainer() {
        if(this.container == null) {
            this.container = new Container(this.context.get());
            this.attachWebViewToContainer();
            this.showAd();
            this.addLogo();
        } else {
            if(this.container.getContainedView() == null) {
                this.attachWebViewToContainer();
            }
            this.showAd();
            this.addLogo();
        }
    }

    private void attachWebViewToContainer() {
        // With no parent, the WebView is wrapped in a fresh FrameLayout sized to the ad; otherwise
        // its existing parent (adLayout from preload) becomes the container view.
        if(this.webView.getParent() == null) {
            FrameLayout containerLayout = new FrameLayout(this.context.get().getApplicationContext());

            if(this.webView != null) {
                containerLayout.addView(this.webView);
            }

            containerLayout.setLayoutParams(new FrameLayout.LayoutParams(this.getWidth(), this.getHeight()));

            this.container.setView(containerLayout);
        } else {
            this.container.setView((FrameLayout)this.webView.getParent());
        }
    }

    private void addLogo() {

        // Sizes go through getPxToDp: 8 for the margin, 19 for the square logo's side, 1 for each
        // padding.
        int logoMarginPx = this.getPxToDp(8);
        int logoHeightPx = this.getPxToDp(19);
        int logoPaddingHorizontalPx = this.getPxToDp(1);
        int logoPaddingVerticalPx = this.getPxToDp(1);

        RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(logoHeightPx, logoHeightPx);
        logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        logoLayoutParams.setMargins(logoMarginPx, logoMarginPx, 0, 0);

        this.logoView = new ImageView(this.context.get().getApplicationContext());
        this.logoView.setImageResource(R.drawable.dio_logo_png);
        this.logoView.setBackgroundColor(0);
        this.logoView.setAlpha(130);
        this.logoView.setLayoutParams(logoLayoutParams);
        this.logoView.setPadding(logoPaddingHorizontalPx, logoPaddingVerticalPx, logoPaddingHorizontalPx, logoPaddingVerticalPx);

        // The logo is added beside the WebView in its parent, so this cast requires that parent to
        // be a FrameLayout, as attachWebViewToContainer and preload set up.
        FrameLayout webviewContainer = (FrameLayout)this.webView.getParent();

        if(this.logoView != null) {
            webviewContainer.addView(this.logoView);
        }
    }

    /**
     * Subclasses configure the container here; showAd calls it before the container renders.
     */
    public abstract void setupContainerFeatures();
    private void showAd() {
        this.setupContainerFeatures();
        this.webView.setBackgroundColor(Color.BLACK);
        this.container.render();

        // detachLayout turns JavaScript off, so a reattached ad gets it back plus a reload;
        // isReloading keeps that reload from re-broadcasting preload success.
        if(!this.webView.getSettings().getJavaScriptEnabled()) {
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.isReloading = true;
            this.webView.reload();
        }

        // The page is told it is viewable and in "default" state before "ready", so MRAID handlers
        // see final values when ready fires.
        this.setViewable(true);
        this.setContainerState("default");
        this.triggerEvent("ready", new JSONArray());

        // Example: xButtonAfter 2 and xButtonCountdown absent (5) give 2000 + 5000 = 7000 ms
        // before the close button can be used.
        int closeButtonDelay =
                this.data.optInt("xButtonAfter", 0) * 1000 +
                this.data.optInt("xButtonCountdown", 5) * 1000;

        int autoClose = this.data.optInt("autoClose", 0) * 1000;

        // autoClose 0 disables it; a value not past the close-button delay is pushed 1 s beyond
        // it, e.g. 5000 ≤ 7000 becomes 8000 ms.
        if(autoClose > 0) {
            if (autoClose <= closeButtonDelay) {
                autoClose = closeButtonDelay + 1000;
            }

            this.webView.postDelayed(this.closeAdRunnable, autoClose);
        }
    }

    /**
     * Disables JavaScript and drops the container; a later attachContainer builds a new Container
     * and showAd re-enables JavaScript with a reload.
     */
    public void detachLayout() {
        if(this.webView != null) {
            this.webView.getSettings().setJavaScriptEnabled(false);
        }

        if(this.container != null && this.container.getContainedView() != null) {
            this.container.removeReferences();
        }

        this.container = null;
    }


    protected void callClickTracking() {
        String clickUrl =  data.optString("clickTracking");
        if(clickUrl != null) {
            callBeacon(clickUrl);
        }
    }

    /**
     * Appends the metric to the impression URL, e.g. metric "adLoad" adds "&metric=adLoad" to the
     * end of "imp".
     */
    protected void callMetricTracking(String metric) {
        String imp = data.optString("imp");
        if(imp != null) {
            String url = new StringBuilder(imp).append("&metric=").append(metric).toString();
            Log.d(TAG, "calling " + metric + " metric beacon on " + url);
            callBeacon(url);
        }
    }

    @Override
    public void preload() {
        // Flags are reset first so a repeated preload starts clean.
        this.loaded = false;
        this.fallbackTriggered = false;
        this.mraidEnvCreated = false;

        // Views are built on the application context from Controller rather than the ad's own
        // context.
        Context contextNotNull = Controller.getInstance().getContext().getApplicationContext();

        this.container = new Container(contextNotNull);

        // Any exception during setup is printed and swallowed, which can leave the WebView, layout
        // or closeAdRunnable unset.
        try {
            this.webView = new CustomWebView(contextNotNull);

            this.webView.setVerticalScrollBarEnabled(false);
            this.webView.setHorizontalScrollBarEnabled(false);
            this.webView.setPadding(0, 0, 0, 0);

            this.adLayout = new FrameLayout(contextNotNull);

            FrameLayout.LayoutParams webViewLayoutParams =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webViewLayoutParams.setMargins(0,0,0,0);
            }

            this.webView.setLayoutParams(webViewLayoutParams);
            // View tree is container → adLayout (ad width × height) → webView filling it.
            this.adLayout.addView(this.webView);

            FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(
                    this.getWidth(), this.getHeight());

            this.adLayout.setLayoutParams(adLayoutParams);
            this.container.setView(this.adLayout);

            if (loadTimeout == 0) {
                this.webView.addPageFinishedListener(new CustomWebView.PageFinishedListener() {
                    @Override
                    public void onPageFinished() {
                        // Example: the first load finishes with no fallback and isReloading false,
                        // so success is broadcast; a later reload from showAd finishes with
                        // isReloading true, so it only clears the flag.
                        if (!fallbackTriggered && !isReloading) {
                            broadcastPreloadSuccess();
                        }

                        if (isReloading) {
                            isReloading = false;
                        }
                    }
                });
            } else {
                Log.d(TAG, "Waiting for ad response... Start countdown timer " + loadTimeout + " ms.");

                // Ticks every 100 ms until loadTimeout; a tick broadcasts success as soon as
                // adLoaded has set loaded, and the finish either broadcasts or falls back.
                final CountDownTimer countDownTimer = new CountDownTimer(loadTimeout, 100) {
                    @Override
                    public void onTick(long l) {
                        if (fallbackTriggered) this.cancel();

                        if (loaded) {
                            broadcastPreloadSuccess();
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (loaded) {
                            broadcastPreloadSuccess();

                        } else {
                            Log.d(TAG, "Ad failed to load by timeout. Fallback metric applied.");

                            // Guards against running fallback a second time if it was already
                            // triggered elsewhere.
                            if (!fallbackTriggered)
                                fallback();
                        }
                    }
                };

                countDownTimer.start();
            }

            // A missing "markup" key loads an empty "<html/>" document.
            String html = this.data.optString("markup", "<html/>");

            this.webView.getSettings().setDefaultTextEncodingName("utf-8");
            this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            this.webView.getSettings().setLoadWithOverviewMode(true);

            this.containerState = "loading";
            this.orientationProperties = new JSONObject();

            // Default orientation properties: rotation allowed, nothing forced.
            try {
                this.orientationProperties.put("allowOrientationChange", true);
                this.orientationProperties.put("forceOrientation", "none");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The MRAID bridge is enabled before the markup loads, so it is in place when the
            // page's scripts run.
            this.webView.enableMraid(this);
            this.webView.loadMarkup(html);

            this.callMetricTracking("adLoad");
            // Created last, so an exception earlier in preload leaves it as it was.
            this.closeAdRunnable = new CloseAdRunnable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isFallbackTriggered() {
        return this.fallbackTriggered;
    }

    @Override
    public void setFallbackTriggered(boolean fallbackTriggered) {
        this.fallbackTriggered = fallbackTriggered;
    }

    @Override
    public Context getContext() {
        return this.context.get();
    }

    @Override
    public WebView getCurrentWebView() {
        return this.webView;
    }

    @Override
    public void createMraidEnvObject() {
        JSONObject mraidEnv = new JSONObject();
        try {
            mraidEnv.put( "version" , "3.0");
            mraidEnv.put( "sdk" , "com.calsavex SDK");
            mraidEnv.put( "sdkVersion" , "3.4.2");

            String jsValue = "window.MRAID_ENV = " + mraidEnv.toString() + ";";
            if (Build.VERSION.SDK_INT >= 19) {
                webView.evaluateJavascript(jsValue, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                        handleValue((String)value);
                    }
                    public void handleValue(String obj) {}
                });
            } else {
                DisplayioNetworkBridge.webviewLoadUrl(webView, "javascript:" + jsValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isMraidEnvObjectCreated() {
        return this.mraidEnvCreated;
    }

    @Override
    public void setMraidEnvObjectCreated(boolean mraidEnvObjectCreated) {
        this.mraidEnvCreated = mraidEnvObjectCreated;
    }

    @Override
    public void openUri(Uri uri) {
        if(this.eventListener != null) {
            this.eventListener.onClicked(this);
        }

        this.callClickTracking();
        Intent in = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is set because the intent is started from Controller's context rather than from
        // an activity.
        setIntentFlags(in, Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivityWithClickDetection(Controller.getInstance().getContext(), in);
    }

    @Override
    public void playVideo(Uri uri) {

        // Any previous player tagged "videoPlayer" is removed first, so at most one player sits in
        // the layout.
        if(this.container.getLayout().findViewWithTag("videoPlayer") != null) {
            ((ViewGroup)this.container.getLayout()).removeView(this.container.getLayout().findViewWithTag("videoPlayer"));
        }

        final VideoPlayer videoPlayer = new VideoPlayer();
        videoPlayer.addOnStartListener(new VideoPlayer.OnStartListener() {
            @Override
            public void onStart() {
                // Back is disabled while the video plays; the complete, error and skip listeners
                // each re-enable it, show the ad and close button again, and hide the player.
                activity.setBackEnabled(false);
            }
        });

        videoPlayer.addOnCompleteListener(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onComplete() {
                activity.setBackEnabled(true);
                container.getContainedView().setVisibility(View.VISIBLE);

                if(container.getCloseButtonContainedView() != null) {
                    container.getCloseButtonContainedView().setVisibility(View.VISIBLE);
                }

                videoPlayer.getView().setVisibility(View.GONE);
            }
        });

        videoPlayer.addOnErrorListener(new VideoPlayer.OnErrorListener() {
            @Override
            public void onError(int what, int extra, String message) {
                activity.setBackEnabled(true);
                container.getContainedView().setVisibility(View.VISIBLE);

                if(container.getCloseButtonContainedView() != null) {
                    container.getCloseButtonContainedView().setVisibility(View.VISIBLE);
                }

                videoPlayer.getView().setVisibility(View.GONE);
            }
        });

        videoPlayer.addOnSkipListener(new VideoPlayer.OnSkipListener() {
            @Override
            public void onSkip() {
                activity.setBackEnabled(true);
                container.getContainedView().setVisibility(View.VISIBLE);

                if(container.getCloseButtonContainedView() != null) {
                    container.getCloseButtonContainedView().setVisibility(View.VISIBLE);
                }

                videoPlayer.stop();

                videoPlayer.getView().setVisibility(View.GONE);
            }
        });

        videoPlayer.setFeature("showTimer", true);
        videoPlayer.setFeature("skippable", true);
        // Skipping is allowed after 1, with timer, sound control and continuous play switched on.
        videoPlayer.setOption("skipAfter", 1);
        videoPlayer.setFeature("soundControl", true);
        videoPlayer.setFeature("continuous", true);

        videoPlayer.render(this.context.get());
        videoPlayer.getView().setTag("videoPlayer");
        videoPlayer.getView().setBackgroundColor(Color.BLACK);
        videoPlayer.setBackground(new ColorDrawable(Color.BLACK));
        videoPlayer.start(uri, 0.0);

        ViewGroup.LayoutParams videoLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ViewGroup controllerView = (ViewGroup)this.container.getLayout();
        RelativeLayout videoView = videoPlayer.getView();

        if(videoView != null) {
            controllerView.addView(videoView, videoLayoutParams);
        }

        // The ad view and close button are hidden, not removed, so the listeners can bring them
        // back with VISIBLE.
        this.container.getContainedView().setVisibility(View.INVISIBLE);

        if(this.container.getCloseButtonContainedView() != null) {
            this.container.getCloseButtonContainedView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void triggerEvent(String event, JSONArray arguments) {
        // The event name is placed inside double quotes and the arguments are added as JSON. For
        // example, "stateChange" with ["default"] gives: if(mraidController)
        // mraidController.triggerEvent("stateChange",["default"]); The check skips the call when
        // the page has no controller.
        String jsValue = "if(mraidController) mraidController.triggerEvent(\"" + event + "\"," + arguments.toString() + ");";
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(jsValue, new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    handleValue((String)value);
                }
                public void handleValue(String obj) {}
            });
        } else {
            DisplayioNetworkBridge.webviewLoadUrl(webView, "javascript:" + jsValue);
        }
    }

    @Override
    public void setViewable(boolean viewable) {
        // Each change is pushed to the page as a "viewableChange" event carrying the new boolean.
        this.isViewable = viewable;
        this.triggerEvent("viewableChange", new JSONArray().put(viewable));
    }

    @Override
    public boolean isViewable() {
        return this.isViewable;
    }

    @Override
    public void setContainerState(String state) {
        this.containerState = state;
        // Each state change is pushed to the page as a "stateChange" event.
        this.triggerEvent("stateChange", new JSONArray().put(this.containerState));
    }

    @Override
    public String getContainerState() {
        return this.containerState;
    }

    @Override
    public String getScreenSize() {
        // Device pixel size converted to dp through the container; "{}" is returned when the
        // container is gone.
        JSONObject screenDimensions = new JSONObject();

        if(this.container != null) {
            int scrWidthDp = this.container.getDpFromPx(Controller.getInstance().deviceDescriptor.getPxWidth());
            int scrHeightDp = this.container.getDpFromPx(Controller.getInstance().deviceDescriptor.getPxHeight());

            try{
                screenDimensions.put("width", scrWidthDp);
                screenDimensions.put("height", scrHeightDp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return screenDimensions.toString();
    }

    @Override
    public String getMaxSize() {
        // Taken from the container layout's current size, so before layout has run both values are
        // 0; "{}" is returned without a container or layout.
        JSONObject maxSize = new JSONObject();
        try {
            if(this.container != null && this.container.getLayout() != null) {
                int width = this.container.getDpFromPx(this.container.getLayout().getWidth());
                int height = this.container.getDpFromPx(this.container.getLayout().getHeight());

                maxSize.put("width", width);
                maxSize.put("height", height);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return maxSize.toString();
    }

    @Override
    public String getCurrentPosition() {
        JSONObject currentPosition = new JSONObject();
        try {
            // Position is the contained view's left/top within its parent, in dp, together with
            // its size.
            if(this.container != null && this.container.getContainedView() != null) {
                int x = this.container.getDpFromPx(this.container.getContainedView().getLeft());
                int y = this.container.getDpFromPx(this.container.getContainedView().getTop());

                currentPosition.put("x", x);
                currentPosition.put("y", y);

                int width = this.container.getDpFromPx(this.container.getContainedView().getWidth());
                int height = this.container.getDpFromPx(this.container.getContainedView().getHeight());

                currentPosition.put("width", width);
                currentPosition.put("height", height);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return currentPosition.toString();
    }

    @Override
    public String getDefaultPosition() {
        JSONObject defaultPosition = new JSONObject();
        try {
            // Uses the container layout rather than the contained view, so it reports the outer
            // frame.
            if(this.container != null && this.container.getLayout() != null) {
                int x = this.container.getDpFromPx(this.container.getLayout().getLeft());
                int y = this.container.getDpFromPx(this.container.getLayout().getTop());

                defaultPosition.put("x", x);
                defaultPosition.put("y", y);

                int width = this.container.getDpFromPx(this.container.getLayout().getWidth());
                int height = this.container.getDpFromPx(this.container.getLayout().getHeight());

                defaultPosition.put("width", width);
                defaultPosition.put("height", height);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return defaultPosition.toString();
    }

    @Override
    public String getExpandProperties() {
        JSONObject expProps = new JSONObject();

        try {
            if(this.container != null && this.container.getLayout() != null) {
                int width = this.container.getDpFromPx(this.container.getLayout().getWidth());
                int height = this.container.getDpFromPx(this.container.getLayout().getHeight());

                expProps.put("width", width);
                expProps.put("height", height);
                // Custom close is always reported off and the expanded view always modal; width
                // and height mirror getMaxSize.
                expProps.put("useCustomClose", false);
                expProps.put("isModal", true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return expProps.toString();
    }

    @Override
    public String getCurrentAppOrientation() {
        JSONObject currentOrientation = new JSONObject();
        int orientationDetected = this.activity.getOrientation();
        String orientation = null;

        // Orientations other than landscape or portrait leave the value null, and org.json's put
        // drops a null value, so the "orientation" key is omitted.
        switch(orientationDetected) {
            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = "landscape";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                orientation = "portrait";
                break;
        }

        // Counted as locked unless the requested orientation is UNSPECIFIED or SENSOR, so
        // PORTRAIT, NOSENSOR and the SENSOR_* variants all report true.
        boolean locked = !(this.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ||
                this.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        try {
            currentOrientation.put("orientation", orientation);
            currentOrientation.put("locked", locked);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return currentOrientation.toString();
    }

    @Override
    public void setOrientationProperties(String properties) {
        try {
            JSONObject orientationProps = new JSONObject(properties);
            if(orientationProps.has("allowOrientationChange")) {
                if(this.activity != null) {
                    boolean allowOrientationChange = orientationProps.getBoolean("allowOrientationChange");

                    try {
                        this.orientationProperties.put("allowOrientationChange", allowOrientationChange);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Disallowing rotation requests NOSENSOR, and allowing it returns to
                    // UNSPECIFIED.
                    if(!allowOrientationChange) {
                        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                    } else {
                        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }

                }
            }

            if(orientationProps.has("forceOrientation")) {
                if(this.activity != null) {
                    String forcedOrientation = orientationProps.getString("forceOrientation");

                    try {
                        this.orientationProperties.put("forceOrientation", forcedOrientation);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // forceOrientation is applied after allowOrientationChange, so it wins when
                    // both are given. For example,
                    // {"allowOrientationChange":false,"forceOrientation":"none"} sets NOSENSOR,
                    // then UNSPECIFIED through the default branch.
                    switch (forcedOrientation) {
                        case "portrait":
                            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            break;
                        case "landscape":
                            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            break;
                        default:
                            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getOrientationProperties() {
        String currentOrientationProperties = null;
        // Returns null until preload has created the properties.
        if(this.orientationProperties != null) {
            currentOrientationProperties = this.orientationProperties.toString();
        }

        return currentOrientationProperties;
    }

    @Override
    public void closeAd() {
        // Nothing happens without an activity, and the pending auto-close stays queued.
        if(this.activity != null) {

            if(this.webView != null && this.closeAdRunnable != null) {
                this.webView.removeCallbacks(this.closeAdRunnable);
                // Nulling the runnable makes later closeAd calls skip the removal, and the click
                // listener's removeCallbacks(null) does not touch this runnable.
                this.closeAdRunnable = null;
            }

            if(this.container != null) {
                this.container.removeDelayedCallbacks();
            }

            // Finishing the hosting activity is what closes the ad on screen.
            this.activity.finish();
        }
    }

    @Override
    public void logSslError(String error, String url) {
        // SSL errors are logged locally and sent to Controller with the URL, placement and ad id.
        JSONObject details = new JSONObject();

        try {
            details.put("url", url);
            details.put("placementId", this.placementId);
            details.put("adId", this.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG, "SslError: " + error);
        Controller.getInstance().logError("SslError: " + error, "", details);
    }

    @Override
    public void adLoaded() {
        // Ignored after fallback, so a late load cannot mark the ad loaded; the countdown timer
        // polls this flag.
        if(!this.fallbackTriggered) {
            Log.d(TAG, "Mraid Ad call method adLoaded ");
            this.loaded = true;
        }
    }

    // Starts the activity through SafeDK so the ad click is registered for brand safety
    public static void startActivityWithClickDetection(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "io.display.sdk");
        DisplayioCameraBridge.activityStartActivity(context, intent);
    }

    /**
     * setFlags replaces every existing flag rather than adding to them; a null intent returns
     * DexBridge's empty Intent object instead.
     */
    public static Intent setIntentFlags(Intent intent, int flags) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setFlags(I)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setFlags(flags);
    }

    @Override
    public String getPlacementType() {
        // Always reports "interstitial" to the MRAID page, whatever the subclass.
        return "interstitial";
    }

    /**
     * Wraps closeAd so it can be posted and cancelled on the WebView's message queue.
     */
    private class CloseAdRunnable implements Runnable {
        @Override
        public void run() {
            closeAd();
        }
    }

    /**
     * Log tag shared by every log line in this class and its anonymous listeners.
     */
    final public static String TAG = "HtmlAd";
}
