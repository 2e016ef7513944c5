package com.pelmevex.android.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.pelmevex.android.adviewfuncs.DelegateFuncs;
import com.pelmevex.android.adviewfuncs.DisplayHost;
import com.pelmevex.android.adviewfuncs.Orientation;
import com.pelmevex.android.adviewfuncs.VideoFuncs;
import com.pelmevex.android.player.PelmeVexVideoView;
import com.pelmevex.android.player.PlaybackListener;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.scripting.ScriptManager;
import com.pelmevex.android.trackers.OfflineMetrics;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.viewability.Moat;
import com.pelmevex.android.viewability.VolumeContentObserver;
import com.pelmevex.android.viewability.iAS;
import com.pelmevex.android.workflow.AdState;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.LocationBridge;
import com.safedk.android.internal.partials.PelmeVexCameraBridge;
import com.safedk.android.internal.partials.PelmeVexNetworkBridge;
import com.safedk.android.internal.partials.PelmeVexPimBridge;
import com.safedk.android.internal.partials.PelmeVexThreadBridge;
import com.safedk.android.utils.Logger;

import java.util.HashMap;

/**
 * Needs an extras bundle whose adunit key names an ad known to PelmeVex; without one the activity
 * finishes during creation.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdViewActivity extends Activity implements DisplayHost {

    /**
     * Bundle keys for the playback state written in onSaveInstanceState; onCreate reads the
     * finished flag and position back.
     */
    private static final String KEY_PLAYBACK_FINISHED = "playback-finished";
    private static final String KEY_CURRENT_PLAYBACK_TIME = "current-playback-time";
    private static final String KEY_IS_PLAYING = "is-playing";
    /**
     * Milliseconds per second. getCurrentPlaybackTime divides the player's millisecond position by
     * it to report seconds.
     */
    private static final int TIME_FACTOR = 1000;
    /**
     * The ad resolved from the adunit extra. Most methods use it without a null check, so they
     * rely on onCreate having found it.
     */
    private AdState ad;
    private boolean boundToService;
    private FrameLayout rootLayout;
    private RelativeLayout relativeLayout;
    private WebView webView;
    private iAS iAS;
    private PelmeVexWebViewClient client;
    private String url;
    private PelmeVexVideoView videoView;
    private boolean mVideoViewAdded;
    private boolean mVideoViewAudioFile;
    private boolean mOnFocusFlag;
    /**
     * Set by the completion listener and cleared by play. While it is true, onResume does not
     * restart the video and position queries report the full duration.
     */
    private volatile boolean playbackFinished;
    /**
     * Resume point in milliseconds, taken in onPause or restored from saved state; zero means
     * there is no resume point.
     */
    private volatile int currentPlaybackTime;
    /**
     * Frame last passed to setFrame. initVideoView reuses it when the player is built later.
     */
    private volatile int x;
    private volatile int y;
    private volatile int width;
    private volatile int height;
    /**
     * A non-zero value gives the player a MediaController and a full-screen layout; zero removes
     * the controls.
     */
    private volatile int controlStyle;
    private volatile int duration;
    private int seekTime = 0;
    private Moat moat;
    /**
     * Set while the ad is closing, so the finish-notification thread also hides the video view.
     * onResume clears it.
     */
    private boolean mCloseVideo;
    private boolean isMoatEnabled;
    private boolean isIASEnabled;
    private boolean offlineMetric;
    private boolean nativeVideo;
    private VolumeContentObserver contentObserver;
    private Thread.UncaughtExceptionHandler previousExceptionHandler;

    /**
     * Position captured by the last getCurrentPlaybackTime call. It is the seek target when focus
     * returns, and in play when there is no pause point.
     */
    private int lastCurrentPlaybackTime = 0;
    /**
     * Player state as set by the playback listener: 0 stopped, 1 playing, 2 paused, 4 seeking
     * forward, 5 seeking backward.
     */
    private volatile int playbackState;
    /**
     * False until the first onResume, so the foreground event reaches the page only on later
     * resumes.
     */
    private boolean firstResume = false;
    private boolean closingAd = false;
    private boolean backButtonEnabled = false;
    private boolean backPressed = false;

    private int lastOrientation = -1;
    private boolean changedOrientation = false;

    /**
     * Keys of the map built by getMapSession and handed to the page through getSession.
     */
    private static final String IS_NATIVE_VIDEO = "isNativeVideo";
    private static final String MOAT = "moat";
    private static final String IAS = "ias";
    private static final String OFFLINE_METRICS = "offlineMetrics";

    private static final String CARRIER_KEY = "carrier";
    private static final String SID_KEY = "sid";
    private static final String APPID_KEY = "appid";
    private static final String BUNDLE_KEY = "bundleIdentifier";
    private static final String UDID_KEY = "udid";
    private static final String OPTOUT_KEY = "trk";
    private static final String LONG_KEY = "long";
    private static final String LAT_KEY = "lat";
    private static final String MODEL_KEY = "model";
    private static final String MANU_KEY = "manu";
    private static final String OSVER_KEY = "osver";
    private static final String SDKVER_KEY = "sdkver";
    private static final String VIBRATE_KEY = "vibrate";
    private static final String CAMERA_KEY = "camera";
    private static final String CALENDAR_KEY = "calendar";
    private static final String PUBLIC_IP_ADDRESS = "public_ip_address";
    private static final String SDK_BUILD_NUM = "sdkBuildNum";

    public static final int ERROR_SURFACE_HAS_BEEN_RELEASED = 0;

    /**
     * Public no-argument constructor, which the system needs to create an activity. It delegates
     * to the private constructor and records its timing with StartTimeStats.
     */
    public AdViewActivity() {
        this(StartTimeStats.getInstance());
        Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/core/AdViewActivity;-><init>()V");
        StartTimeStats.getInstance().stopMeasure("Lcom/pelmevex/android/core/AdViewActivity;-><init>()V");
    }

    private AdViewActivity(StartTimeStats startTimeStats) {
        super();
        Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/core/AdViewActivity;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.pelmevex.android|Lcom/pelmevex/android/core/AdViewActivity;-><init>()V");
    }

    /**
     * Holds the creation logic; onCreate runs it only when the SDK is enabled. The crash handler
     * goes in first so that setup failures are caught. The host is registered with DelegateFuncs
     * and VideoFuncs before the ad is looked up. If no ad was found, getAdController has already
     * called finish, and setup stops here. Moat and iAS are created before the UI because
     * initWebView starts the iAS session. The webView check keeps the UI from being built twice.
     */
    @SuppressLint("NewApi")
    protected void safedk_AdViewActivity_onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // From here on, an uncaught exception on any thread ends the whole process through
        // ExceptionHandler. onDestroy restores the earlier handler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        Bundle b = safedk_Intent_getExtras(getIntent());
        offlineMetric = b.getBoolean("offlineMetric", false);
        nativeVideo = b.getBoolean("nativeVideo", false);
        isMoatEnabled = b.getBoolean("moat", true);
        isIASEnabled = b.getBoolean("ias", false);
        mVideoViewAdded = false;
        mVideoViewAudioFile = false;
        mOnFocusFlag = false;
        DelegateFuncs.setDisplayHost(this);
        VideoFuncs.setDisplayHost(this);
        Loggy.activity("onCreate");
        getAdController();
        if (ad == null) {
            return;
        }

        // A fresh start begins at position zero. A recreated activity resumes from the position
        // and finished flag that onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            playbackFinished = false;
            currentPlaybackTime = 0;
        } else {
            playbackFinished = savedInstanceState.getBoolean(KEY_PLAYBACK_FINISHED);
            currentPlaybackTime = savedInstanceState.getInt(KEY_CURRENT_PLAYBACK_TIME);
        }

        changedOrientation = false;

        moat=new Moat(AdViewActivity.this);
        // The iAS object is told whether this is a native video ad, the same flag that decides
        // below whether Moat gets a video tracker.
        iAS=new iAS(AdViewActivity.this, nativeVideo);

        if (webView == null) {
            createUI();
            initWebView();

            if (moat != null) {
                moat.startMoatAnalytics(isMoatEnabled);

                if(nativeVideo)
                    moat.createVideoTracker();
            }

            contentObserver=new VolumeContentObserver(new Handler(), AdViewActivity.this);
            contentObserver.registerService();
        }
    }

    /**
     * Process-wide crash handler. It logs the throwable, then kills the current process and exits,
     * so the handler installed before it is never called for these exceptions. myContext is only
     * stored.
     */
    public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

        private final Activity myContext;

        public ExceptionHandler(Activity context) {
            myContext = context;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable exception) {

            Loggy.activity("uncought excpetion", exception);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    /**
     * When playback has finished, the saved position is forced to zero, so a recreated activity
     * does not seek back into a completed video.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_PLAYBACK_FINISHED, playbackFinished);

        if (videoView != null) {
            outState.putBoolean(KEY_IS_PLAYING, videoView.isPlaying());
        }

        if (playbackFinished) {
            outState.putInt(KEY_CURRENT_PLAYBACK_TIME, 0);
        } else {
            Loggy.activity(
                    "onPauseSaveInstance = " + currentPlaybackTime);
            outState.putInt(KEY_CURRENT_PLAYBACK_TIME, currentPlaybackTime);
        }
    }

    /**
     * Each notify method starts a new thread through PelmeVexThreadBridge to make one JavaScript
     * callback, so the calling UI or player thread does not wait on the script. Because each
     * callback runs on its own thread, two callbacks fired close together may reach the page in
     * either order.
     */
    private void notifyOnWillClose() {
        PelmeVexThreadBridge.threadStart(new Thread(new Runnable() {
            public void run() {
                onOnWillClose();
            }
        }));
    }

    /**
     * Exceptions from the duration callback are logged and dropped, so they never reach the
     * process-wide crash handler.
     */
    private void notifyPlayerDurationAvailable() {
        PelmeVexThreadBridge.threadStart(new Thread(new Runnable() {
            public void run() {
                try {
                    playerDurationAvailable();

                } catch (Exception e) {
                    Loggy.activity("error : in notifyPlayerDuration", e);
                }
            }
        }));
    }

    /**
     * Runs off the UI thread. setupVideoViewPosition posts its work to the UI thread, so the
     * zero-frame hide asked for here on close still runs there.
     */
    private void notifyPlayerPlaybackDidFinish() {
        PelmeVexThreadBridge.threadStart(new Thread(new Runnable() {
            public void run() {
                AdViewActivity.this.playerPlaybackDidFinish();

                if (mCloseVideo) {
                    AdViewActivity.this.setupVideoViewPosition(0, 0, 0, 0);
                }
            }
        }));
    }

    private void notifyPlayerPlaybackStateDidChange() {
        PelmeVexThreadBridge.threadStart(new Thread(new Runnable() {
            public void run() {
                AdViewActivity.this.playerPlaybackStateDidChange();
            }
        }));
    }

    private void notifyOrientationDidChange(final int orientation, final int width,
                                            final int height) {
        PelmeVexThreadBridge.threadStart(new Thread(new Runnable() {
            public void run() {
                AdViewActivity.this.orientationDidChange(orientation, width, height);
            }
        }));
    }

    private void notifyApplicationWillEnterForeground() {
        PelmeVexThreadBridge.threadStart(new Thread(new Runnable() {
            public void run() {
                AdViewActivity.this.applicationWillEnterForeground();
            }
        }));
    }

    private void notifyApplicationDidEnterBackground() {
        Loggy.activity("Did Enter background");
        PelmeVexThreadBridge.threadStart(new Thread(new Runnable() {
            public void run() {
                AdViewActivity.this.applicationDidEnterBackground();
            }
        }));
    }

    /**
     * Sends the camera result to the page through onShouldRotateToOrientation. The result is
     * "error", "null" or an image URI.
     */
    private void notifyPhotoCaptured(final String uri) {
        PelmeVexThreadBridge.threadStart(new Thread(new Runnable() {
            public void run() {
                AdViewActivity.this.shouldRotateToOrientation(uri);
            }
        }));
    }

    /**
     * Sent only after a direct calendar insert; the page receives it as onOrientationWillChange.
     */
    private void notifyCalendarEvent() {
        PelmeVexThreadBridge.threadStart(new Thread(new Runnable() {
            public void run() {
                AdViewActivity.this.orientationWillChange();
            }
        }));
    }

    /**
     * Looks up the ad by its adunit extra. Every failure path calls finish and leaves ad null,
     * which onCreate checks to stop setup. finish only schedules the close, so onCreate keeps
     * running until that check.
     */
    private void getAdController() {
        Intent intent = getIntent();
        if (intent == null) {
            Loggy.activity("finish: intent is null");
            finish();
            return;
        }

        Bundle b = safedk_Intent_getExtras(intent);
        if (b == null) {
            Loggy.activity("finish: intent.getExtras is null");
            finish();
            return;
        }

        if (b.containsKey("adunit") == false) {
            Loggy.activity("finish: intent.getExtras.containsKey(AD_UNIT) is null");
            finish();
            return;
        }

        final String adUnit = b.getString("adunit");
        ad = PelmeVex.getInstance().getByZone(adUnit);
        if (ad == null) {
            Loggy.activity("finish: adController is null");

            finish();
        }
    }

    public static ViewGroup.LayoutParams createMatchParentLayoutParams() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        return layoutParams;
    }

    private ViewGroup.LayoutParams createWrapContentLayoutParams() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        return layoutParams;
    }
    /**
     * Root frame that holds both layers; null until createUI has run.
     */
    public FrameLayout getLayout() {
        return rootLayout;
    }

    @SuppressLint("NewApi")
    private void createUI() {
        rootLayout = new FrameLayout(getApplicationContext());
        rootLayout.setLayoutParams(createMatchParentLayoutParams());
        webView = new WebView(this);
        if (Build.VERSION.SDK_INT >= 19 && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true);
        webView.setLayoutParams(createMatchParentLayoutParams());
        if (webView != null) {
            rootLayout.addView(webView);
        }

        relativeLayout = new RelativeLayout(getApplicationContext());
        relativeLayout.setLayoutParams(createMatchParentLayoutParams());
        if (relativeLayout != null) {
            rootLayout.addView(relativeLayout);

        }

        rootLayout.setBackgroundColor( Color.TRANSPARENT );

        webView.setBackgroundColor( Color.TRANSPARENT );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < 16) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        setContentView( rootLayout );
    }

    /**
     * Configures the web view for the ad page and loads it. JavaScript and file access are on and
     * caching is off, so each load fetches fresh content. From API 17, media may autoplay without
     * a tap; from API 21, mixed HTTP content is allowed in compatibility mode. ScriptManager gets
     * the view first so that later execJS calls target it. The ad's HTML is loaded with the ad's
     * local URL as its base, so relative paths resolve against that URL.
     */
    private void initWebView() {
        ScriptManager.getInstance().setView(webView);
        client = new PelmeVexWebViewClient();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Log.d("Pelmevex web", "HTML5");
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new WebChromeClient());

        Loggy.activity("webView: " + webView);
        Loggy.activity("adController: " + ad);

        String webContent = ad.getReplacedHtml();
        String baseUrl = ad.getLocalUrl();

        // The iAS session starts before the page begins loading.
        if(iAS!=null) iAS.startiASSession(isIASEnabled);

        PelmeVexNetworkBridge.webviewLoadDataWithBaseURL(
                webView, baseUrl, webContent, "text/html", "UTF-8", null);
    }

    /**
     * Builds the native player from the url, controlStyle and frame stored earlier by newPlayer,
     * setControlStyle and setFrame. It runs on the UI thread after newPlayer's delay. The view is
     * not attached here; play adds it to the RelativeLayout.
     */
    private void initVideoView() {
        Loggy.activity("initVideoView()");
        videoView = new PelmeVexVideoView(getApplicationContext());
        videoView.setLayoutParams(createWrapContentLayoutParams());

        setupVideoViewListener();
        String videoUrl = url;
        Uri videoUri = Uri.parse(videoUrl);
        videoView.setVideoURI(videoUri);

        setupVideoViewControlStyle(controlStyle);
        setupVideoViewPosition(x, y, width, height);

        // Consuming ACTION_MOVE stops the page from scrolling under the video. Other events return
        // false, so taps still reach the page.
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swallow move gestures on the web view
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Any non-zero style gets a MediaController and a full-screen layout; either way, nothing
     * happens until a video view exists.
     */
    private void setupVideoViewControlStyle(int controlStyle) {
        if (controlStyle != 0) {
            if (videoView != null) {
                videoView.setMediaController(new MediaController(this));
                setupFulscreenVideoView();
            }
        } else {
            if (videoView != null) {

                videoView.setMediaController(null);
            }
        }
    }

    /**
     * Fills the RelativeLayout with zero margins. This replaces any frame from setFrame until the
     * next position call.
     */
    private void setupFulscreenVideoView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.bottomMargin = 0;

        Loggy.activity("setupFulscreenVideoView()");
        videoView.setLayoutParams(layoutParams);
    }

    /**
     * Called from script threads as well as the UI thread, so all view work is posted to the UI
     * thread. A non-zero width and height place the view at the given margins: setFrame(10, 20,
     * 320, 180) gives a 320 by 180 view, 10 pixels from the left and 20 from the top, drawn above
     * other surfaces. A zero width or height hides the view after turning its background black: at
     * once for VAST ads, one second later for any other type.
     */
    private void setupVideoViewPosition(final int x, final int y, final int width,
                                        final int height) {

        Loggy.activity("setupVideoViewPosition");
        runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            public void run() {

                if (width != 0 && height != 0) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);

                    layoutParams.leftMargin = x;
                    layoutParams.topMargin = y;

                    if (videoView != null) {
                        videoView.setLayoutParams(layoutParams);
                        videoView.setZOrderOnTop(true);
                        videoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Loggy.activity("hiding video view");
                    Loggy.activity("video view is 0");
                    if (videoView != null) {

                        videoView.setBackgroundColor(Color.BLACK);
                        Loggy.activity("AdState = " + ad.getType());

                        if (ad.getType().equals("vast")) {

                            try {
                                videoView.setVisibility(View.GONE);
                            } catch (Exception e) {

                                Loggy.API("problem encountered in user code", e);
                            }

                        } else {

                            Loggy.activity("VideoComplete = " + playbackState);

                            // The delayed hide checks the view and the ad type again when it runs,
                            // not when it is scheduled.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (videoView != null) {
                                        if (!ad.getType().equals("vast")) {

                                            try {
                                                videoView.setVisibility(View.GONE);
                                            } catch (Exception e) {

                                                Loggy.API("problem encountered in user code", e);
                                            }
                                        }
                                    }
                                }
                            }, 1000);
                        }
                    }
                }
            }
        });
    }
    /**
     * Attaches all player callbacks. Focus gain calls it again because onStop clears them, and a
     * repeat call simply replaces the listeners.
     */
    private void setupVideoViewListener() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                Loggy.player("onPrepared");
                if (moat != null) {
                    Loggy.player("onPrepared");
                    moat.trackVideoAd(ad, mp, videoView);
                }

                if(iAS!=null)
                    iAS.iAsVideoStartedEvent();

                // Duration in milliseconds, reported to the page as soon as the player is
                // prepared.
                duration = videoView.getDuration();
                Loggy.activity(
                        "duration" + Integer.toString(duration));
                notifyPlayerDurationAvailable();

                // After any seek completes, playback starts, so seekTo here acts as seek-and-play;
                // the focus-regain path depends on this.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        videoView.start();
                    }
                });
            }

        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Marked before the page is told, so a position query made in response already
                // gets the full duration.
                playbackFinished = true;
                Loggy.player("onCompletion");
                if (moat != null) {
                    Loggy.activity(
                            "adTracker onCompletion");
                    moat.videoComplete();
                }

                if(iAS!=null)iAS.iASCompletionEvent();

                notifyPlayerPlaybackDidFinish();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Loggy.activity("VideoView.onError(" + mp + ", " + what + ", " + extra);
                Loggy.activity("VideoView onError");

                // Returns true (error handled) only for MEDIA_ERROR_UNKNOWN with extra 0. Every
                // other error falls back to the view's default error handling.
                return what == MediaPlayer.MEDIA_ERROR_UNKNOWN
                        && extra == 0;
            }
        });

        // Turns player events into playbackState codes and notifies the page. A seek saves the
        // current state and onSeekStopped restores it: playing (1), then seek forward (4), then
        // stop seeking returns to 1.
        videoView.setPlaybackListener(new PlaybackListener() {
            private int lastState;

            @Override
            public void onSeekForwardStarted() {
                Loggy.player("playbackState onSeekForwardStarted()");
                lastState = playbackState;
                playbackState = 4;
                notifyPlayerPlaybackStateDidChange();
            }

            @Override
            public void onSeekBackwardStarted() {
                Loggy.player("playbackState onSeekBackwardStarted()");
                lastState = playbackState;
                playbackState = 5;
                notifyPlayerPlaybackStateDidChange();
            }

            @Override
            public void onSeekStopped() {
                Loggy.player("playbackState onSeekStopped()");
                playbackState = lastState;
                notifyPlayerPlaybackStateDidChange();
            }

            @Override
            public void onPlaybackStopped() {
                Loggy.player("playbackState onPlaybackStopped");
                playbackState = 0;
                notifyPlayerPlaybackStateDidChange();
            }

            // Unlike the other transitions, starting playback updates the state without notifying
            // the page.
            @Override
            public void onPlaybackStarted() {
                Loggy.player("playbackState onPlaybackStarted()");
                playbackState = 1;
            }

            @Override
            public void onPlaybackPaused() {
                Loggy.player("playbackState onPlaybackPaused()");
                playbackState = 2;
                notifyPlayerPlaybackStateDidChange();
            }
        });
    }

    /**
     * Clears the prepared, completion and playback listeners; the error listener stays attached.
     */
    private void removeVideoViewListener() {
        if (videoView != null) {
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
            videoView.setPlaybackListener(null);
        }
    }

    /**
     * Vibrates only when App reports the capability. Any failure, such as a missing vibrator
     * service, is logged and ignored.
     */
    public void vibrateDevice(long milliseconds) {
        try {
            if (App.getInstance().canVibrate() ) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(milliseconds);
            }
        } catch (Exception e) {
            Loggy.activity("Vibrate Exception", e);

        }
    }

    /**
     * Request code 0 is the one onActivityResult checks for. When no app can handle the capture
     * intent, the page is told "error" at once.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (safedk_Intent_resolveActivity(takePictureIntent, getPackageManager()) != null) {
            safedk_AdViewActivity_startActivityForResult(this, takePictureIntent, 0);

        } else {
            Loggy.activity("No camera avail");
            notifyPhotoCaptured("error");

        }
    }

    /**
     * A capture result carries its image as a bitmap in the "data" extra. The bitmap is saved to
     * the media store and its content URI is sent to the page. A cancelled capture, a failed
     * capture or any other request code reports "null".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Bitmap pic = (Bitmap) safedk_Intent_getExtras(data).get("data");
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getApplicationContext()
                    .getContentResolver(), pic, null, null));
            notifyPhotoCaptured(uri.toString());
        } else {
            notifyPhotoCaptured("null");
        }
    }

    /**
     * Adds an event in one of two ways. Without calendar write capability, the system calendar app
     * opens with the event prefilled for the user to confirm. With it, the event is inserted
     * directly through the content resolver, using the legacy calendar URI before API 14, and the
     * page is then notified. Start and end are epoch milliseconds, and the time zone is stored as
     * UTC. Insert failures, such as a missing permission, are logged and swallowed.
     */
    @SuppressLint("NewApi")
	public void addCalendarEvent(long startMillis, long endMillis, String title,
                                 String description, String location) {

        if (App.getInstance().canWriteCalendar() == false) {

            // Insert an event into the system calendar
            Intent calIntent = safedk_Intent_setData(
                    new Intent(Intent.ACTION_INSERT), CalendarContract.Events.CONTENT_URI);
            calIntent = safedk_Intent_putExtra(calIntent, CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);
            calIntent = safedk_Intent_putExtra(calIntent, CalendarContract.EXTRA_EVENT_END_TIME, endMillis);
            calIntent = safedk_Intent_putExtra(calIntent, Events.TITLE, title);
            calIntent = safedk_Intent_putExtra(calIntent, Events.DESCRIPTION, description);
            calIntent = safedk_Intent_putExtra(calIntent, Events.EVENT_LOCATION, location);
            calIntent = safedk_Intent_putExtra(calIntent, Events.SELF_ATTENDEE_STATUS, Events.STATUS_CONFIRMED);
            calIntent = safedk_Intent_putExtra(calIntent, Events.EVENT_TIMEZONE, "UTC");
            safedk_AdViewActivity_startActivity(this, calIntent);

        } else {
            try {

                ContentValues cal = new ContentValues();
                cal.put(Events.DTSTART, Long.valueOf(startMillis));
                cal.put(Events.DTEND, Long.valueOf(endMillis));
                cal.put(Events.TITLE, title);
                cal.put(Events.DESCRIPTION, description);
                cal.put(Events.EVENT_LOCATION, location);
                cal.put(Events.CALENDAR_ID, 1);
                cal.put(Events.SELF_ATTENDEE_STATUS, Events.STATUS_CONFIRMED);
                cal.put(Events.EVENT_TIMEZONE, "UTC");

                Uri cr = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    PelmeVexPimBridge.contentResolverInsert(getContentResolver(), Events.CONTENT_URI, cal);
                } else {
                    String calendarUriBase = "content://calendar/events";
                    cr = Uri.parse(calendarUriBase);
                    PelmeVexPimBridge.contentResolverInsert(getContentResolver(), cr, cal);
                }

                notifyCalendarEvent();
            } catch (Exception e) {
                Loggy.activity("Calendar permission issue", e);

            }
        }
    }

    /**
     * Maps the display rotation to an Orientation and sends its value to the page together with
     * the current display size. For example, ROTATION_90 on a 1920 by 1080 display sends
     * LANDSCAPE_LEFT with width 1920 and height 1080. The size is read after rotation, so it
     * follows the new orientation, and any rotation value outside the four cases stays PORTRAIT.
     */
    private void handleConfigurationChange() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        int width = display.getWidth();
        int height = display.getHeight();

        Orientation orientation = Orientation.PORTRAIT;

        switch (rotation) {
            case Surface.ROTATION_0:
                Loggy.activity("Rotation 0");
                orientation = Orientation.PORTRAIT;
                break;
            case Surface.ROTATION_90:
                Loggy.activity("Rotation 90");
                orientation = Orientation.LANDSCAPE_LEFT;
                break;
            case Surface.ROTATION_180:
                Loggy.activity("Rotation 180");
                orientation = Orientation.PORTRAIT_UPSIDE_DOWN;
                break;
            case Surface.ROTATION_270:
                Loggy.activity("Rotation 270");
                orientation = Orientation.LANDSCAPE_RIGHT;
                break;
        }
        Loggy.activity("Rotation w:" + width
                + "  h:"
                + height);
        notifyOrientationDidChange(orientation.getValue(), width, height);

    }

    /**
     * Called instead of recreation only for configuration changes that the manifest declares as
     * handled; the page then learns of each rotation from here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Loggy.activity("onConfigurationChanged");
        handleConfigurationChange();
    }

    @Override
    protected void onStart() {

        super.onStart();

        Loggy.activity("onStart");
    }

    /**
     * The power key is consumed and replaced by a jump to the home screen in a new task; all other
     * keys follow the normal path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_POWER) {
            Intent i = new Intent();
            safedk_Intent_setAction(i, Intent.ACTION_MAIN);
            safedk_Intent_addCategory(i, Intent.CATEGORY_HOME);
            safedk_Intent_setFlags(i, Intent.FLAG_ACTIVITY_NEW_TASK);
            safedk_AdViewActivity_startActivity(this, i);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Removes the listeners and suspends the player while the activity is hidden. Focus gain
     * re-attaches them and seeks back to the saved position.
     */
    @Override
    protected void onStop() {
        super.onStop();
        removeVideoViewListener();

        if (videoView != null) {
            videoView.suspend();
        }

        Loggy.activity("onStop()");
    }

    /**
     * Restarts the video only when one exists and has not finished. The foreground event is sent
     * from the second onResume onward, since the first one follows creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {

            if(iAS!=null) iAS.iASResumeEvent();

            if (videoView != null && !playbackFinished) {
                videoView.setVisibility(View.VISIBLE);
                videoView.setEnabled(true);
                videoView.start();
                videoView.resume();
            }
        }

        mOnFocusFlag = false;

        // Clears any close request left over from an earlier back or close, so a returning
        // activity does not hide the video on the next finish notification.
        mCloseVideo = false;
        if (firstResume)
            notifyApplicationWillEnterForeground();
        else
            firstResume = true;

        PelmeVex.getInstance().appWillEnterForeground();

        Loggy.activity("onResume()");
    }

    /**
     * Saves the player position as the resume point before pausing. Then the SDK and the page are
     * told that the app is going to the background.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (videoView != null) {
            if(iAS!=null) iAS.iASPauseEvent();

            currentPlaybackTime = videoView.getCurrentPosition();
            seekTime = videoView.getCurrentPosition();
            videoView.pause();
            Loggy.activity("onPause()= "
                    + videoView.getCurrentPosition());

        }

        PelmeVex.getInstance().appWillEnterBackground();
        notifyApplicationDidEnterBackground();
        Loggy.activity("onPause()");
    }

    @Override
    public void onBackPressed() {
        Loggy.activity("onBackPressed()");
        if (backButtonEnabled && !backPressed) {
            backPressed = true;
            if (moat != null) {
                moat.stopAdTracker();
            }
            if (iAS != null)
                iAS.stopiASSession();

            TrackerManager.getInstance().postEvent(
                    "OnBackPressed",
                    "Closed", ad);
            notifyOnWillClose();
            mCloseVideo = true;
            ad.notifyClose();
            if (videoView != null) {
                videoView.stopPlayback();
            }
            notifyPlayerPlaybackDidFinish();
            Loggy.activity("finish: closed properly");
            closingAd = true;
            finish();
        }

    }

    /**
     * The crash handler is restored only if ours is still installed, so a handler set later by
     * other code is not overwritten. Errors while tearing down the views are ignored, so
     * super.onDestroy still runs.
     */
    protected void safedk_AdViewActivity_onDestroy() {
        Loggy.activity("onDestroy()");
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);
        }

        try {


            rootLayout.removeAllViews();

            if (webView != null) {

                webView.destroy();
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * On focus gain, the listeners removed in onStop are re-attached and the player seeks to the
     * position from the last getCurrentPlaybackTime call. Once the player has been prepared, the
     * seek-complete listener then starts playback.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mOnFocusFlag = hasFocus;
        Loggy.activity("onWindowFocusChanged(" + hasFocus
                + ")");

        if (hasFocus) {
            Loggy.activity("onWindowFocus from resume");
            if (videoView != null) {
                setupVideoViewListener();
                Loggy.activity("onPause() seek= "
                        + lastCurrentPlaybackTime + "=" + currentPlaybackTime);
                videoView.requestFocus();
                videoView.seekTo(lastCurrentPlaybackTime);

            }

        }
    }

    private class PelmeVexWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Loggy.adViewGroup("URL FOR MBRIX: " + url);

            if (url.startsWith("mbrix://calendar_")) {
                addCalendarEvent(Long.valueOf(url.split("_")[1]),
                        Long.valueOf(url.split("_")[2]), url.split("_")[3],
                        url.split("_")[4], url.split("_")[5]);
            } else if (url.equals("mbrix://camera")) {
                dispatchTakePictureIntent();
            } else if (url.startsWith("mbrix://vibrate_")) {
                vibrateDevice(Long.valueOf(url.split("_")[1]));
            } else if (url.startsWith("mbrix://videotop")) {
                Loggy.activity("VideoStop");
                // Brings the video layer to the front with a clear background. Before KitKat, the
                // root has to be laid out and redrawn by hand for bringToFront to take effect.
                if (relativeLayout == null) {
                    return true;
                }
                relativeLayout.bringToFront();
                if (relativeLayout != null) {
                    relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    rootLayout.requestLayout();
                    rootLayout.invalidate();
                }

            } else if (url.startsWith("mbrix://webviewtop")) {
                // The reverse of videotop: the page comes to the front, and the video layer behind
                // it turns black.
                if (view == null) {
                    return true;
                }
                view.bringToFront();
                if (relativeLayout != null) {
                    relativeLayout.setBackgroundColor(Color.BLACK);
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    rootLayout.requestLayout();
                    rootLayout.invalidate();
                }

            } else if (url.equals("mbrix://landscape")) {
                Loggy.log("mbrix-url-calls", "setLandscape orientation");

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (url.equals("mbrix://portrait")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if (url.equals("mbrix://sensor")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            } else if (url.startsWith("mbrix://command")) {
                String cmd = url.replace("mbrix://command?cmd=", "");
                ScriptManager.getInstance().execCommand(cmd);
            } else if (url.equals("mbrix://allow-back")) {
                backButtonEnabled = true;
            } else if (url.startsWith("mbrix://metrics")) {
                String[] parts = url.split("metrics");
                String baseURL = TrackerManager.getInstance().getURL().split("\\?")[0];
                String metricsURL = baseURL + parts[1];
                if (OfflineMetrics.getInstance(getApplicationContext()).isInternetAvailable()) {
                    OfflineMetrics.getInstance(getApplicationContext()).postMetricEventViaWebView(metricsURL);
                } else {
                    addMetricsToDB(metricsURL);
                }
            } else if (url.equals("mbrix://optin")) {
                // Opt-in starts Moat web tracking and records the opt-in with iAS.
                if (moat != null) {
                    moat.startWebTracking();
                }
                if (iAS != null) {
                    iAS.recordOptIn();
                }
            } else if (url.startsWith("mbrix://open?url=")) {
                openClickOut(url);
            } else if (url.equals("mbrix://close")) {
                // Close sequence: unregister the volume observer, stop the trackers, notify the ad
                // and stop playback. Then tell the page that playback finished, which hides the
                // video because mCloseVideo is set, and finish.
                Loggy.activity("AdViewCloseEvent");
                if (contentObserver != null)
                    contentObserver.unregisterService();

                if (moat != null) {
                    moat.stopAdTracker();
                }

                if (iAS != null)
                    iAS.stopiASSession();
                mCloseVideo = true;
                ad.notifyClose();
                if (videoView != null) {
                    videoView.stopPlayback();
                }
                notifyPlayerPlaybackDidFinish();
                Loggy.activity("finish: closed properly");
                closingAd = true;
                finish();
                return false;
            }
            return true;
        }

        private void openClickOut(String url) {
            String[] parts = url.split("url=");
            if (parts != null && parts[1] != null) {
                String[] userParts = parts[1].split("&");
                if (userParts != null && userParts[0] != null) {
                    if (userParts.length > 1 && userParts[1].equals("local=true")) {
                        ad.clicked = true;
                        try {
                            Intent clickOutIntent = new Intent(AdViewActivity.this, ClickOutActivity.class);
                            safedk_Intent_putExtra(clickOutIntent, "url", userParts[0]);
                            safedk_Intent_putExtra(clickOutIntent, "title", ad.getBrandName());
                            safedk_AdViewActivity_startActivity(AdViewActivity.this, clickOutIntent);
                        } catch (ActivityNotFoundException e) {
                            openURL(userParts[0]);

                        }
                    } else {
                        openURL(userParts[0]);
                    }
                }
            }
        }

        /**
         * Each loaded resource is also reported to CreativeInfoManager.
         */
        @Override
        public void onLoadResource(WebView webView, String s) {
            super.onLoadResource(webView, s);
            CreativeInfoManager.onResourceLoaded("com.pelmevex.android",webView, s);
        }


        /**
         * After the page has loaded, pushes the online status, the current volume and any
         * getDfpJSON payload into its script. These calls therefore come only once the page's
         * functions exist.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/core/AdViewActivity$PelmeVexWebViewClient;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
            PelmeVexNetworkBridge.webViewOnPageFinished(view, url);
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/core/AdViewActivity$PelmeVexWebViewClient;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");

            sendOnlineStatus(OfflineMetrics.getInstance(getApplicationContext()).isInternetAvailable());

            if (contentObserver != null)
                setVolumeForJS(contentObserver.currentVolumeRightNow());

            if (ad.getDfpJSON() != null) {
                String str = "receivePayload(" + ad.getDfpJSON() + ")";
                ScriptManager.getInstance().execJS(str);
            }

            startTimeStats.stopMeasure("Lcom/pelmevex/android/core/AdViewActivity$PelmeVexWebViewClient;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        }

        /**
         * The default response is passed through CreativeInfoManager, which returns the response
         * the web view uses.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            return CreativeInfoManager.onWebViewResponse("com.pelmevex.android", url, super.shouldInterceptRequest(webView, url));
        }

    }

    /**
     * A volume of 0.5 becomes the call MBRIX.setVolume(0.5).
     */
    public void setVolumeForJS(float volume) {
        String jsString = "MBRIX.setVolume(" + volume + ")";
        ScriptManager.getInstance().execJS(jsString);
    }

    public void sendOnlineStatus(boolean onlineStatus) {
        String jsString = "MBRIX.isOnline(" + Boolean.toString(onlineStatus) + ")";
        ScriptManager.getInstance().execJS(jsString);
    }

    /**
     * Stores a metric URL in the OfflineMetrics database instead of posting it.
     */
    public void addMetricsToDB(String url) {
        OfflineMetrics.getInstance(getApplicationContext()).addMetricURLToDB(url);
    }

///DISPLAY HOST

    @Override
    public void rewardConfirmation() {
        Loggy.log("DisplayHost", "rewardConfirmation()");
        ad.notifyRewardConfirmation(getApplicationContext());
    }

    /**
     * Records the media URL and whether it is audio, then builds the player on the UI thread after
     * a 500 millisecond delay. An empty URL counts as audio, as does one whose last dot-separated
     * part is "mp3" in any case. "clip.MP3" splits into "clip" and "MP3", so it is audio;
     * "clip.mp4" is not.
     */
    @Override
    public void newPlayer(String url) {
        Loggy.log("DisplayHost", "newPlayer('" + url + "')");
        this.url = url;
        mVideoViewAudioFile = false;
        String[] parts = url.split("\\.");
        int size = parts.length;
        if (url.length() == 0)
            mVideoViewAudioFile = true;
        else if (size > 0) {
            String lastPart = parts[size - 1];
            if (lastPart.equalsIgnoreCase("mp3"))
                mVideoViewAudioFile = true;
        }

        runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        new Handler().postDelayed(
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        Loggy.activity("onNewPlayer()");
                                        initVideoView();

                                    }
                                }, 500);
                    }
                });
    }

    /**
     * Records the click with iAS and on the ad, then opens the URL in whichever app handles
     * ACTION_VIEW, in a new task.
     */
    @Override
    public void openURL(String url) {
        Loggy.log("DisplayHost", "openURL('" + url + "')");
        if (iAS != null)
            iAS.iASClickEvent();

        ad.clicked = true;

        Intent i = new Intent(Intent.ACTION_VIEW);
        safedk_Intent_setFlags(i, Intent.FLAG_ACTIVITY_NEW_TASK);
        safedk_Intent_setData(i, Uri.parse(url));
        safedk_AdViewActivity_startActivity(this, i);
    }

    /**
     * The flags passed on are the ones onCreate read from the intent extras.
     */
    @Override
    public HashMap<String, String> getSession() {
        Loggy.log("DisplayHost", "getSession()");
        return getMapSession(offlineMetric, nativeVideo, isMoatEnabled,
                isIASEnabled);
    }

    /**
     * Every value is a string. Booleans, coordinates and the IP address become text by
     * concatenation, so a null from those getters turns into "null". The device id, session id,
     * app id, bundle and carrier are stored exactly as returned.
     */
    public static HashMap<String, String> getMapSession(boolean offlinemetrics, boolean nativeVideo, boolean moat, boolean ias) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(UDID_KEY, Device.getInstance().getDeviceId());
        params.put(SID_KEY, App.getInstance().getSessionId());
        params.put(APPID_KEY, App.getInstance().getAppID());
        params.put(BUNDLE_KEY, App.getInstance().getAppBundle());
        params.put(OPTOUT_KEY,
                "" + Device.getInstance().isAdvertisingOptOutEnabled());
        params.put(LAT_KEY, "" + App.getInstance().getLatitude());
        params.put(LONG_KEY, "" + App.getInstance().getLongitude());
        params.put(CARRIER_KEY, Device.getInstance().getCarrier());
        params.put(MODEL_KEY, Build.MODEL);
        params.put(MANU_KEY, Build.MANUFACTURER);
        params.put(OSVER_KEY, Build.VERSION.RELEASE);
        params.put(SDKVER_KEY, "1.8.3");
        params.put(VIBRATE_KEY, "" + App.getInstance().canVibrate());
        params.put(CAMERA_KEY, "" + App.getInstance().canTakePhoto());
        params.put(CALENDAR_KEY, "" + App.getInstance().canWriteCalendar());
        params.put(PUBLIC_IP_ADDRESS, "" + Device.getInstance().getIpAddress());
        params.put(OFFLINE_METRICS, Boolean.toString(offlinemetrics));
        params.put(SDK_BUILD_NUM, "001");
        params.put(IS_NATIVE_VIDEO, Boolean.toString(nativeVideo));
        params.put(MOAT, Boolean.toString(moat));
        params.put(IAS, Boolean.toString(ias));

        Loggy.delegate("sessionMap: " + params);
        return params;
    }

    /**
     * Hands the page the variables held by the ad itself.
     */
    @Override
    public HashMap<String, String> getSocialVars() {

        Loggy.log("DisplayHost", "getSocialVars()");
        return ad.getMbrixVars();
    }

    /**
     * Reports the position in seconds: 12500 milliseconds becomes 12.5. Anything below the tiny
     * threshold, negatives included, reports 0. The call also refreshes lastCurrentPlaybackTime,
     * the seek target used when focus returns.
     */
    @Override
    public float getCurrentPlaybackTime() {
        float time;
        Loggy.log("DisplayHost", "getCurrentPlaybackTime()");
        lastCurrentPlaybackTime = getInternalPlaybackTime();
         Loggy.player("currentPlaybackTime(" + (lastCurrentPlaybackTime / (float) TIME_FACTOR) + ")");

        if (lastCurrentPlaybackTime < 0.00001) {
            time = 0;
        } else {
            time = lastCurrentPlaybackTime / (float) TIME_FACTOR;
        }
        return time;
    }

    /**
     * Stores the style for a player built later and applies it to any current player.
     */
    @Override
    public void setControlStyle(int style) {
        Loggy.log("DisplayHost", "setControlStyle('" + style + "')");
        controlStyle = style;
        setupVideoViewControlStyle(style);
    }

    /**
     * Always returns 0, whatever style was stored.
     */
    @Override
    public int getControlStyle() {
        Loggy.log("DisplayHost", "getControlStyle()");
        return 0;
    }

    /**
     * Blocks the calling thread for one second. Then, on the UI thread, it adds the player to the
     * video layer if it is not there yet, starts it, and seeks to the pause point or, failing
     * that, to the last queried position. Finally it clears the finished flag. newPlayer must
     * already have built the player; the last state check only logs.
     */
    @Override
    public void play() {
        Loggy.log("DisplayHost", "play()");

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Loggy.log("DisplayHost", "play() in activity");
                // mVideoViewAdded stays false for audio, so an audio player is removed and
                // re-added on every call.
                if (!mVideoViewAdded)

                {
                    relativeLayout.removeAllViews();
                    if (videoView != null)
                        relativeLayout.addView(videoView);

                    if (!mVideoViewAudioFile) {
                        mVideoViewAdded = true;
                    }
                    videoView.start();

                }
                // A finished video is not seeked; it plays from wherever start left it.
                if (currentPlaybackTime > 0 && !playbackFinished) {
                    Loggy.activity(
                            "onPause current = " + currentPlaybackTime);
                    videoView.seekTo(currentPlaybackTime);
                } else if (!playbackFinished) {
                    Loggy.activity(
                            "onPause currentLast = "
                                    + lastCurrentPlaybackTime);
                    videoView.seekTo(lastCurrentPlaybackTime);
                }

                playbackFinished = false;

                // 2 = paused, 1 = playing
                if (playbackState != 2
                        && playbackState != 1) {
                    Loggy.activity(
                            "PlayVideo " + videoView.getCurrentPosition());

                }

            }});


    }
    /**
     * Chooses the position to report, in milliseconds. Once finished, it reports the full
     * duration. While playing, it reports the live position. Otherwise it reports the stored pause
     * point or, if there is none, the last value reported. A player must exist. When the video
     * plays with no pause point stored, the black background left by hiding is cleared on the UI
     * thread.
     */
    private int getInternalPlaybackTime() {

        int time = currentPlaybackTime;
        if (playbackFinished) {
            return videoView.getDuration();
        } else if (currentPlaybackTime > 0) {
            if (videoView.isPlaying()) {
                return videoView.getCurrentPosition();
            }
            return time;
        }

         if(videoView.isPlaying()){
         runOnUiThread(new Runnable() {

         @Override
         public void run() {

         videoView.setBackgroundColor(Color.TRANSPARENT);

         }
         });

         time=videoView.getCurrentPosition();
         }else {
         time=lastCurrentPlaybackTime;
         }
        return time;
    }

    /**
     * Needs a player built by newPlayer.
     */
    @Override
    public void pause() {
        Loggy.log("DisplayHost", "pause()");
        videoView.pause();
    }

    /**
     * A finished video is not stopped again.
     */
    @Override
    public void stop() {
        Loggy.log("DisplayHost", "stop()");
        if (!playbackFinished) {
            videoView.stopPlayback();
        }
    }

    /**
     * Keeps the frame so that a player built later gets it, and applies it to any current player;
     * a zero width or height hides the player.
     */
    @Override
    public void setFrame(int x, int y, int width, int height) {
        Loggy.log("DisplayHost", "setFrame('" + x + "', '" + y + "', '" + width + "', '"
                + height + "')");
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        setupVideoViewPosition(x, y, width, height);
    }

    /**
     * Each method below runs one named function in the page's script; the notify methods call them
     * from background threads.
     */
    private void orientationWillChange() {
        String jsString = "onOrientationWillChange()";
        ScriptManager.getInstance().execJS(jsString);
    }

    /**
     * The orientation goes to the page as its numeric value, followed by the display width and
     * height.
     */
    private void orientationDidChange(int name, int width, int height) {
        String jsString = "onOrientationDidChange(" + name + ", " + width + ", " + height + ")";
        ScriptManager.getInstance().execJS(jsString);
    }

    private void applicationDidEnterBackground() {
        String jsString = "onApplicationDidEnterBackground()";
        ScriptManager.getInstance().execJS(jsString);
    }

    private void applicationWillEnterForeground() {
        String jsString = "onApplicationWillEnterForeground()";
        ScriptManager.getInstance().execJS(jsString);
    }

    private void playerPlaybackDidFinish() {
        String jsString = "onPlayerPlaybackDidFinish()";
        ScriptManager.getInstance().execJS(jsString);
    }

    private void playerPlaybackStateDidChange() {
        String jsString = "onPlayerPlaybackStateDidChange()";
        ScriptManager.getInstance().execJS(jsString);
    }

    private void playerDurationAvailable() {
        String jsString = "onPlayerDurationAvailable()";
        ScriptManager.getInstance().execJS(jsString);
    }

    private void onOnWillClose() {
        String jsString = "onWillClose()";
        ScriptManager.getInstance().execJS(jsString);
    }

    /**
     * The result is wrapped in single quotes, so the page receives it as a string argument.
     */
    private void shouldRotateToOrientation(String result) {
        String jsString = "onShouldRotateToOrientation('" + result + "')";
        ScriptManager.getInstance().execJS(jsString);
    }

    public WebView getWebView() {
        return webView;
    }

    public RelativeLayout getRelativeLayout() {
        return relativeLayout;
    }

    /**
     * Passes the intent to BrandSafetyUtils click detection, then starts it for a result through
     * the camera bridge; a null intent is ignored.
     */
    public static void safedk_AdViewActivity_startActivityForResult(Activity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/pelmevex/android/core/AdViewActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.pelmevex.android");
        PelmeVexCameraBridge.activityStartActivityForResult(activity, intent, requestCode);
    }

    /**
     * Same as the result variant, but for a plain startActivity; a null intent is ignored.
     */
    public static void safedk_AdViewActivity_startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/pelmevex/android/core/AdViewActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.pelmevex.android");
        PelmeVexCameraBridge.activityStartActivity(context, intent);
    }

    /**
     * Each Intent wrapper calls the matching Intent method. On a null intent it returns an empty
     * object from DexBridge instead of throwing.
     */
    public static Intent safedk_Intent_addCategory(Intent intent, String category) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->addCategory(Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.addCategory(category);
    }

    /**
     * A non-null intent with no extras still yields whatever getExtras returns for it.
     */
    public static Bundle safedk_Intent_getExtras(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getExtras()Landroid/os/Bundle;");
        if (intent == null) {
            return (Bundle) DexBridge.generateEmptyObject("Landroid/os/Bundle;");
        }
        return intent.getExtras();
    }

    public static Intent safedk_Intent_putExtra(Intent intent, String name, String value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }

    public static Intent safedk_Intent_putExtra(Intent intent, String name, int value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;I)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }

    public static Intent safedk_Intent_putExtra(Intent intent, String name, long value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;J)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }

    public static ComponentName safedk_Intent_resolveActivity(Intent intent,
            PackageManager packageManager) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->resolveActivity(Landroid/content/pm/PackageManager;)Landroid/content/ComponentName;");
        if (intent == null) {
            return (ComponentName) DexBridge.generateEmptyObject("Landroid/content/ComponentName;");
        }
        return intent.resolveActivity(packageManager);
    }

    public static Intent safedk_Intent_setAction(Intent intent, String action) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setAction(Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setAction(action);
    }

    public static Intent safedk_Intent_setData(Intent intent, Uri data) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setData(Landroid/net/Uri;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setData(data);
    }

    public static Intent safedk_Intent_setFlags(Intent intent, int flags) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setFlags(I)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setFlags(flags);
    }

    /**
     * Every touch is reported to DetectTouchUtils before normal dispatch.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        DexBridge.isSDKEnabled("com.pelmevex.android");

        DetectTouchUtils.activityOnTouch(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * When the SDK is disabled, super.onCreate still runs, because an activity must call it, and
     * the activity finishes at once. Otherwise location monitoring is noted and the real setup
     * runs inside a StartTimeStats measurement.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle arg0)
    {
        Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/core/AdViewActivity;->onCreate(Landroid/os/Bundle;)V");
        if(!DexBridge.isSDKEnabled("com.pelmevex.android"))
        {
            super.onCreate(arg0);
            finish();
            return;
        }
        LocationBridge.monitorLocationAccess("com.pelmevex.android",getIntent(),"onCreate");
        StartTimeStats.getInstance().startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/core/AdViewActivity;->onCreate(Landroid/os/Bundle;)V");
        safedk_AdViewActivity_onCreate(arg0);
        StartTimeStats.getInstance().stopMeasure("Lcom/pelmevex/android/core/AdViewActivity;->onCreate(Landroid/os/Bundle;)V");
    }

    /**
     * Same gate on destroy: with the SDK disabled, the cleanup in safedk_AdViewActivity_onDestroy
     * is skipped.
     */
    @Override
    protected void onDestroy()
    {
        Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/core/AdViewActivity;->onDestroy()V");
        if(!DexBridge.isSDKEnabled("com.pelmevex.android"))
        {
            super.onDestroy();
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/core/AdViewActivity;->onDestroy()V");
        safedk_AdViewActivity_onDestroy();
        StartTimeStats.getInstance().stopMeasure("Lcom/pelmevex/android/core/AdViewActivity;->onDestroy()V");
    }
}
