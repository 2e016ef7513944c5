/*
 * Shows the interstitial web page in a full-screen activity built around one shared M2MWebView
 * instance. launch() starts the activity from the current app activity, and onCreate builds the
 * layout and sizes, rotates and prepares the web view. onStart and onStop attach and detach
 * webViewClientListener, whose callbacks move the page through preload, showing and unloading and
 * record finishedLoadAt, which onBackPressed reads to delay dismissal. andFin ends every dismissal
 * by running deferred handlers, replacing the shared web view with a fresh one and finishing. The
 * static hidden flag, set by onStart and onStop, decides whether a destroyed activity's web view
 * is later unloaded.
 */
package com.nortafen.m2m.internal.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.nortafen.m2m.R;
import com.nortafen.m2m.internal.AndroidBug5497WorkAround;
import com.nortafen.m2m.internal.BeaconServiceControl;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.IBeacon;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.Json;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.LocationBridge;
import com.safedk.android.internal.partials.inMarketCameraBridge;
import com.safedk.android.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class M2MWebViewActivity extends Activity {
    /**
     * Like RANGE and hidden, assigned only by initStaticFields; when the SDK check in the static
     * block fails, TAG and RANGE stay null and hidden stays false.
     */
    private static String TAG;

    public static String RANGE;
    private M2MWebView webView;
    /** Time when the webView finished loading; null when nothing is loaded */
    private Date finishedLoadAt = null;
    private static final int E2_DELAY_FROM_CARDS_LOADED_MS = 5000;

    public interface RangingListener {
        void onRanged(Location location, List<IBeacon> iBeacons);
    }

    /**
     * Root container built in createLayout; the shared web view is its only child.
     */
    LinearLayout layout;

    // Deal with slide up and down interstitial
    public static int slideUpId = -1, slideDownId = -1;
    /**
     * Static, so it is shared by every instance: onStart sets it false, onStop sets it true, and
     * the delayed check in destroyWebView reads it two minutes after onDestroy.
     */
    private static boolean hidden;

    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebViewActivity;-><clinit>()V");
        // Static fields are only set up when the SDK is enabled
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats stats = StartTimeStats.getInstance();
            stats.startMeasure("com.nortafen.m2m",
                    "Lcom/nortafen/m2m/internal/webview/M2MWebViewActivity;-><clinit>()V");
            initStaticFields();
            stats.stopMeasure("Lcom/nortafen/m2m/internal/webview/M2MWebViewActivity;-><clinit>()V");
        }
    }

    /**
     * Calls loggedStartTimeStats inside the this(...) argument so the log line and the stats
     * lookup run before the Activity superclass constructor.
     */
    public M2MWebViewActivity() {
        this(loggedStartTimeStats());
    }

    private M2MWebViewActivity(StartTimeStats stats) {
        super();
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebViewActivity;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.nortafen.m2m|Lcom/nortafen/m2m/internal/webview/M2MWebViewActivity;-><init>()V");
        stats.stopMeasure("Lcom/nortafen/m2m/internal/webview/M2MWebViewActivity;-><init>()V");
    }

    private static StartTimeStats loggedStartTimeStats() {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebViewActivity;-><init>()V");
        return StartTimeStats.getInstance();
    }

    /**
     * Called only from the static block, and only when the SDK is enabled.
     */
    static void initStaticFields() {
        RANGE = M2MWebViewActivity.class.getSimpleName() + "range";
        TAG = "inmarket." + M2MWebViewActivity.class.getSimpleName();
        hidden = true;
    }

    /**
     * Posts to the main looper, so it may be called from any thread. The intent is explicit to
     * this class and package, and FLAG_ACTIVITY_REORDER_TO_FRONT brings a running instance forward
     * instead of stacking a second one. setFlags replaces every flag the intent held. When State
     * holds no current activity, nothing is started and only a log line is written.
     */
    public static void launch(final Context context) {


        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            Intent intent = new Intent(context, M2MWebViewActivity.class);
            setPackageSafely(intent, context.getPackageName());
            setActionSafely(intent, "com.nortafen.m2m.internal.M2MWebViewActivity.DISPLAY_INTERSTITIAL");
            setFlagsSafely(intent, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            M2MServiceUtil.addIntentSignature(context, intent);

            if (State.singleton().getCurrentActivity() != null) {
                Log.PUB_INFO.i("inmarket.M2M", "launch() - Launch M2M Activity");
                startActivityFromCurrentActivity(State.singleton().getCurrentActivity(), intent);
            } else
                Log.PUB_INFO.i("inmarket.M2M","launch().handler - No activity to launch m2m activity with");
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void createLayout(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        currentRotationAngle = 0;

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // The slide animation ids are static, so they are set only by the first instance that
        // finds them still at -1.
        if (slideUpId == -1) {
            slideUpId = R.anim.slide_up;
            slideDownId = R.anim.slide_down;
        }

        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Log.d(TAG, "onCreate() - M2MWebViewActivity:Setting up the webView");

        // Set up a webView (like a browser) to be the content of the activity
        webView = M2MWebView.instance(this);
        Log.d(TAG, "onCreate() - m2mWebView.state = " + M2MWebView.getState());

        // A webView that was already created can be reused, but
        // before putting it back into the activity with setContentView, it is
        // necessary to remove it from its current parent if one exists because
        // a webView can only be displayed once.
        webView.setVisibility(View.VISIBLE);

        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }

        layout.setBackgroundColor(Color.TRANSPARENT);

        // Reached after the web view is already used above, so it is always non-null here.
        if (webView != null) {
            layout.addView(webView);
        }
        setContentView(layout);
        // Runs after setContentView so that the web view has its new parent before its layout
        // parameters are replaced.
        updateViewForOrientation();
    }

    /**
     * Real screen size in pixels, captured by updateViewForOrientation before any rotation is
     * applied.
     */
    private int originalWidth, originalHeight;
    /**
     * -1 means no orientation has been recorded yet; onConfigurationChanged then only records the
     * new value and changes no geometry.
     */
    int currentOrientation = -1, initialOrientation = -1;

    boolean isFirstTime = true; float currentRotationAngle = 0;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Handle the rotation of the screen
        super.onConfigurationChanged(newConfig);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        if (newConfig.orientation == currentOrientation) {
            // Do nothing
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // After the turn the real metrics are landscape, for example width 2400 and height
            // 1080, so the view is laid out 1080 wide and 2400 tall, the portrait shape, before it
            // is rotated.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(height, width);
            this.webView.setLayoutParams(layoutParams);
            // Adding 90 modulo 360 moves the angle from 0 to 90 and keeps it in the range 0 to
            // 359.
            float nextAngle = (currentRotationAngle + 90.0f) % 360;
            currentRotationAngle = nextAngle;
            this.webView.setRotation(nextAngle);
            // With the example sizes the offsets are -(1080-2400)/2 = 660 and -(2400-1080)/2 =
            // -660, which moves the rotated view's centre back onto the screen.
            int xTranslate = -(height - width) / 2;
            int yTranslate = -(width - height) / 2;
            this.webView.setTranslationX(xTranslate);
            this.webView.setTranslationY(yTranslate);
            this.webView.requestLayout();
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            this.webView.setLayoutParams(layoutParams);
            // Adding 270 modulo 360 takes 90 back to 0.
            float nextAngle = (currentRotationAngle + 270.0f) % 360;
            this.webView.setRotation(nextAngle);
            currentRotationAngle = nextAngle;
            // setX and setY place the view at the left and top edges of its parent.
            this.webView.setX(0);
            this.webView.setY(0);
            this.webView.requestLayout();
        }
        currentOrientation = newConfig.orientation;
    }

    private void updateViewForOrientation() {
        // Only apps targeting an API level above O get the rotated full-screen layout, the prepare
        // call and the debugging setting; other apps have the activity locked to portrait, and
        // none of these steps run for them.
        if (getApplicationContext().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.O) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            originalHeight = metrics.heightPixels;
            originalWidth = metrics.widthPixels;
            currentOrientation = getResources().getConfiguration().orientation;
            // The webView will be fitted to the screen, but since it is rotated upright, the layout parameters of the webView will be inverted
            if (currentOrientation != Configuration.ORIENTATION_PORTRAIT) {
                // Width and height are swapped to fit the rotated webView to the full screen
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(originalHeight, originalWidth);
                layoutParams.gravity = Gravity.TOP; // ensures the webView is attached at the top
                layoutParams.setMargins(0, 0, 0, 0); // ensures no margins so the webView sticks to the sides
                this.webView.setLayoutParams(layoutParams);
                currentRotationAngle = 90f;
                this.webView.setRotation(currentRotationAngle); // rotate the webView to accommodate the proper rendering of the css
                // Since the height correspond to what is originally the width, we must translate the webView
                // over the difference between width and height which is how much the webView is skewed from the axes
                int xTranslate = (originalWidth - originalHeight) / 2;
                int yTranslate = (originalHeight - originalWidth) / 2;
                this.webView.setTranslationX(xTranslate);
                this.webView.setTranslationY(yTranslate);
            }
            this.webView.requestLayout();
            // Hands this activity's listener to the web view, whose callbacks drive loading and
            // showing.
            webView.prepare(webViewClientListener);

            webView.setBackgroundColor(Color.TRANSPARENT);

            M2MSvcConfig config = M2MSvcConfig.instance(this);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // setWebContentsDebuggingEnabled exists only from KitKat onward, so the version
                // check guards the call.
                M2MWebView.setWebContentsDebuggingEnabled(config.isWebviewDebugging());
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // locks the activity to portrait mode
        }
    }

    /**
     * Called from onDestroy and ends by calling super.onDestroy. If the page is showing, an unload
     * is scheduled 120000 ms (two minutes) later and runs only if hidden is still true then. If
     * any instance has started in the meantime, hidden is false and the page is left loaded.
     */
    public void destroyWebView() {
        if (M2MWebView.getState() == M2MWebView.State.SHOWING) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    if (hidden) {
                        webView.unload();
                    }
                } catch (Throwable e) {
                    Log.v(TAG, "onDestroy() - Exception" + e.getMessage(), e);
                }
            }, 120000L);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed() - dismissing activity");

        // Without a loaded page the activity finishes at once. With one, the page is always asked
        // to dismiss, and finishing waits until 6000 ms have passed since loading finished.
        if (finishedLoadAt != null) {
            long timeSpentSinceCardsLoadedMs = (new Date().getTime() - finishedLoadAt.getTime());
            // For example, a page that finished loading 2000 ms ago leaves 6000 - 2000 = 4000 ms
            // to wait; one loaded 7000 ms ago gives -1000, so the activity finishes immediately.
            long timeLeft = 6000L - timeSpentSinceCardsLoadedMs;
            webView.javascriptWrapper("window.dismiss();");
            if (timeLeft > 0) {
                // Need to wait before allowing user to dismiss
                // Post the end of the dismiss
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // dismissSuccess sets finishedLoadAt to null, so if the page confirmed the
                    // dismissal during the wait, this delayed finish is skipped. It is skipped too
                    // once the activity is finishing: an earlier back or the page's removal has
                    // already run the finish.
                    if (finishedLoadAt != null && !isFinishing()) {
                        andFin(true);
                    }
                }, timeLeft);
            } else {
                andFin(true);
            }
        } else {
            andFin(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clear the last local push handler
        State.singleton().getDecisionData().setLastLocalPushHandler(new JSONObject());

        AndroidBug5497WorkAround.assistActivity(this);
        // Marks the interstitial as visible, which stops any unload that a destroyed instance has
        // scheduled.
        hidden = false;

        if (webView.getWebViewClient_2() != null) {
            // Paired with removeListener in onStop, so this activity only gets callbacks while it
            // is started.
            webView.getWebViewClient_2().addListener(webViewClientListener);
        }

        Log.v(TAG, "onStart() - M2M Webview State " + M2MWebView.getState().name());
        Log.PUB_INFO.i("inmarket.M2M", "onStart() - Webview State " + M2MWebView.getState().name());
        // A page that is already preloaded is shown at once, while a page that has only been set
        // up starts preloading. Any other state adds no work here, and later progress arrives
        // through the listener callbacks.
        if (M2MWebView.getState() == M2MWebView.State.PRELOADCOMPLETE) {
            Log.PUB_INFO.i("inmarket.M2M", "Showing Engagement");
            State.singleton().getListenerManager().engagementShowing();
            webView.prepareToShow();
        } else if (M2MWebView.getState() == M2MWebView.State.SETUPCOMPLETE) {
            webView.preload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null && M2MWebView.getState() == M2MWebView.State.SHOWING) {
            // Nothing to do when resuming
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hidden = true;
        // Sets FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN, which would otherwise
        // override it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        Log.v(TAG, "onStop() - M2M Activity, webview State " + M2MWebView.getState().name());

        if (webView.getWebViewClient_2() != null) {
            webView.getWebViewClient_2().removeListener(webViewClientListener);
        }

    }

    /**
     * Callbacks from the web view's client that connect page events to activity actions. The order
     * is loadFinished, which starts preload and records the load time, then preloadCompleted,
     * which prepares the page and announces it as showing, then beginUnload or
     * removeM2MWebViewActivity, which lead to the activity finishing.
     */
    private M2MWebViewClientListener webViewClientListener = new M2MWebViewClientListener() {
        @Override
        public void dismissSuccess(M2MWebView m2MWebView) {
            // Clearing the time makes any pending back-press finish skip itself, because the page
            // has confirmed the dismissal.
            finishedLoadAt = null;
        }

        @Override
        public void onPageLoadFinished(M2MWebView m2MWebView) {
            Log.v(TAG, "M2MWebViewClientListener$onPageLoadFinished() - Call onPageLoadFinished");
        }

        @Override
        public void loadFinished(M2MWebView m2MWebView) {
            Log.v(TAG, "M2MWebViewClientListener$loadFinished() - Call preload from M2MWebViewActivity");

            Log.PUB_INFO.i("inmarket.M2M", "WebView Will Preload");
            m2MWebView.preload();
            // Set the date and time from when the data can be displayed
            finishedLoadAt = new Date();
        }

        @Override
        public void preloadCompleted(M2MWebView m2MWebView) {
            Log.v(TAG, "M2MWebViewClientListener$preloadCompleted() - Call preloadComplete from " + getClass().getSimpleName());
            m2MWebView.prepareToShow();
            Log.PUB_INFO.i("inmarket.M2M", "Showing Engagement");
            State.singleton().getListenerManager().engagementShowing();

        }

        @Override
        public void show(M2MWebView m2MWebView) {
            m2MWebView.javascriptWrapper("show()");
        }

        @Override
        public void beginUnload(M2MWebView theWebView) {
            // Also used by andFin(false) to start unloading before the activity finishes.
            theWebView.unload();
        }

        @Override
        public void removeM2MWebViewActivity(M2MWebView m2MWebView) {
            // Finishes at once, without waiting for an unload.
            andFin(true);

        }

        @Override
        public void fireIntent(M2MWebView m2MWebView, final Intent intent) {
            Log.v(TAG, "fireIntent() - M2M Activity firing intent " + intentToStringSafely(intent));

            try {
                startActivityFromWebViewActivity(M2MWebViewActivity.this, intent);
                // When the fired intent asks for dismissal, andFin(false) unloads the page first
                // and finishes only after the client reports removal or an error.
                if (getBooleanExtraSafely(intent, "dismiss_on_success", false)) {
                    Log.v(TAG, "fireIntent() - Boolean extra, unload");
                    // The interstitial now has lost focus, so kill it
                    andFin(false);
                }
            } catch (Exception e) {
                // A failure to start the intent is logged and not rethrown, so the interstitial
                // stays open.
                Log.e(TAG, "fireIntent() - Exception: " + e.getMessage(), e);
            }
        }

        @Override
        public void willSendRequestWithUrl(M2MWebView m2MWebView, String uri) {
            Log.v(TAG, "willSendRequestWithUrl() - M2M Activity will send request");

            // JSONObject.quote produces a quoted and escaped string literal, so quotes or
            // backslashes in the URI cannot break the JavaScript call.
            m2MWebView.javascriptWrapper("willSendRequestWithURL(" + JSONObject.quote(uri) + ")");
        }

        @Override
        public void logRequestUrl(M2MWebView m2MWebView, String uri) {
            Log.v(TAG, "logShouldInterceptUrl() -  M2M Activity will send request" + uri);
            try {
                // URL-encoding leaves no double quotes or backslashes in the value, so it fits
                // inside the hand-written quotes. The page receives the encoded form, with spaces
                // turned into plus signs.
                m2MWebView.javascriptWrapper("logRequestUrl(\"" + URLEncoder.encode(uri, "utf-8") + "\")");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void showPendingAd(M2MWebView m2MWebView) {
            Log.v(TAG, "showPendingAd() - Show pending ad");
            m2MWebView.prepareToShow();
            Log.PUB_INFO.i("inmarket.M2M", "Showing Engagement");
            State.singleton().getListenerManager().engagementShowing();
        }

        @Override
        public void rangeBeacons(M2MWebView m2MWebView) {
            // Points the static rangingListener at this instance's listener before ranging starts,
            // so the results reach the page shown by this activity.
            rangingListener = _rangingListener;
            BeaconServiceControl.doNakedRanging(M2MWebViewActivity.this);
        }

        @Override
        public void onError(final M2MError e, final M2MWebView m2MWebView) {
            Log.PUB_INFO.i("inmarket.M2M", "onError() - Error:" + e.toJson().toString());
        }

        // A null intent yields false.
        public static boolean getBooleanExtraSafely(Intent intent, String name, boolean defaultValue) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getBooleanExtra(Ljava/lang/String;Z)Z");
            if (intent == null) {
                return false;
            }
            return intent.getBooleanExtra(name, defaultValue);
        }

        public static String intentToStringSafely(Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->toString()Ljava/lang/String;");
            if (intent == null) {
                // A null intent yields whatever DexBridge.generateEmptyObject returns for the
                // String type, instead of throwing.
                return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
            }
            return intent.toString();
        }

        public static void startActivityFromWebViewActivity(Context context, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/nortafen/m2m/internal/webview/M2MWebViewActivity;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            // Each started intent is reported as an ad click before it is handed to the bridge
            // that starts it.
            BrandSafetyUtils.detectAdClick(intent, "com.nortafen.m2m");
            inMarketCameraBridge.activityStartActivity(context, intent);
        }
    };

    /**
     * Turns ranging results into one JSON object and passes it to the page's rangingResults
     * function. The object holds one entry per beacon with its identifiers, signal, transmit power
     * and count, plus the location. An empty list gives an empty beacons array.
     */
    public RangingListener _rangingListener = (location, iBeacons) -> {
        JSONObject obj = new JSONObject();
        try {
            JSONArray beacons = new JSONArray();
            for (IBeacon beacon : iBeacons) {
                JSONObject beaconJSON = new JSONObject();
                beaconJSON.put("uuid", beacon.getProximityUuid());
                beaconJSON.put("major", beacon.getMajor());
                beaconJSON.put("minor", beacon.getMinor());
                beaconJSON.put("mac", beacon.getMacAddress());
                beaconJSON.put("signal", beacon.getRssi());
                beaconJSON.put("tx", beacon.getTxPower());
                beaconJSON.put("count", beacon.getCount());
                beacons.put(beaconJSON);
            }
            obj.put("beacons", beacons);
            obj.put("location", Json.locationNew(location));
            // The times are included only when positive, divided by 1000 with integer division and
            // sent as strings; for example, 12345 becomes "12".
            if (State.singleton().getRangeStartTime() > 0) {
                obj.put("range_start_time", String.valueOf(State.singleton().getRangeStartTime() / 1000));
            }
            if (State.singleton().getRangeEndTime() > 0) {
                obj.put("range_end_time", String.valueOf(State.singleton().getRangeEndTime() / 1000));
            }
            Log.PUB_INFO.i("inmarket.M2M", "RangingListener - Found " + iBeacons + "in the naked ranging window");
            webView.javascriptWrapper("rangingResults(" + obj.toString() + ")");
        } catch (JSONException e) {
            // If building the JSON fails, the page is not called.
            Log.w(TAG, "JSONException", e);
        }
    };
    public static RangingListener rangingListener;

    /**
     * With wait true, onEnd runs right away. With wait false, a one-shot listener is registered
     * and the page is told to unload, and onEnd runs only once the client reports removal or an
     * error. The listener removes itself first, so onEnd runs only once for that listener.
     */
    public void andFin(boolean wait) {
        Log.v(TAG, "andFin() - M2M activity done, webview state " + M2MWebView.getState().name());

        final Runnable onEnd = () -> {
            try {
                // Blocks until deferred action handlers have run; an interrupt is logged and
                // teardown continues.
                ExecutorUtil.executeDeferredActionHandlersSynchronous(M2MWebViewActivity.this);
            } catch (InterruptedException e) {
                Log.e(TAG, "andFin() - InterruptedException waiting for \"dismissed\" ActionHandler objects to execute.", e);
            }
            Log.v(TAG, "andFin() - Removing Engagement");
            Log.PUB_INFO.i("inmarket.M2M", "Removing Engagement");
            State.singleton().getListenerManager().engagementDismissed();

            final M2MWebViewActivity activity = M2MWebViewActivity.this;
            // Discards the shared web view and creates a fresh instance, which is reset and
            // prepared without a listener so that it is ready for the next launch() before this
            // activity finishes.
            M2MWebView.destroyInstance();
            M2MWebView.instance(activity).resetIfNeeded(() -> M2MWebView.instance(activity).prepare(null));

            finish();
        };

        if (wait) {
            onEnd.run();
        } else {
            // Finish once the webView has unloaded or failed to
            webView.getWebViewClient_2().addListener(new GenericM2MWebViewClientListener() {
                @Override
                public void removeM2MWebViewActivity(M2MWebView m2MWebView) {
                    super.removeM2MWebViewActivity(m2MWebView);
                    if (m2MWebView.getWebViewClient_2() != null) {
                        m2MWebView.getWebViewClient_2().removeListener(this);
                    }
                    onEnd.run();
                }

                @Override
                public void onError(M2MError err, M2MWebView m2MWebView) {
                    super.onError(err, m2MWebView);
                    if (m2MWebView.getWebViewClient_2() != null) {
                        m2MWebView.getWebViewClient_2().removeListener(this);
                    }
                    onEnd.run();
                }
            });
            // Registered before unloading starts, so a removal reported during unload is not
            // missed.
            webViewClientListener.beginUnload(webView);
        }
    }

    /**
     * Scales by the horizontal dpi over DENSITY_DEFAULT (160) and rounds; for example, 10 dp at an
     * xdpi of 320 gives 20 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Does nothing for a null intent; otherwise reports the intent as an ad click and starts it
     * through the bridge.
     */
    public static void startActivityFromCurrentActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.nortafen.m2m");
        inMarketCameraBridge.activityStartActivity(context, intent);
    }

    /**
     * For a null intent this returns DexBridge.generateEmptyObject's result for the Intent type
     * instead of throwing; otherwise it returns the same intent so calls can be chained.
     * setFlagsSafely and setPackageSafely follow the same rule.
     */
    public static Intent setActionSafely(Intent intent, String action) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setAction(Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setAction(action);
    }

    public static Intent setFlagsSafely(Intent intent, int flags) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setFlags(I)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setFlags(flags);
    }

    public static Intent setPackageSafely(Intent intent, String packageName) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setPackage(Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setPackage(packageName);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        DexBridge.isSDKEnabled("com.nortafen.m2m");
        // Every touch is passed to DetectTouchUtils before normal dispatch, and the result of the
        // normal dispatch is returned unchanged.
        DetectTouchUtils.activityOnTouch(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebViewActivity;->onCreate(Landroid/os/Bundle;)V");
        // Close right away when the SDK is disabled
        if (!DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            // super.onCreate must still run before finish(), because the Activity framework
            // requires it on every path through onCreate.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // Reports location access for the launching intent before the layout is built.
        LocationBridge.monitorLocationAccess("com.nortafen.m2m", getIntent(), "onCreate");
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.nortafen.m2m",
                "Lcom/nortafen/m2m/internal/webview/M2MWebViewActivity;->onCreate(Landroid/os/Bundle;)V");
        createLayout(savedInstanceState);
        stats.stopMeasure("Lcom/nortafen/m2m/internal/webview/M2MWebViewActivity;->onCreate(Landroid/os/Bundle;)V");
    }

    @Override
    public void onDestroy() {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebViewActivity;->onDestroy()V");
        // When the SDK is disabled only super.onDestroy runs; otherwise destroyWebView calls
        // super.onDestroy after it schedules any unload.
        if (!DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            super.onDestroy();
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.nortafen.m2m",
                "Lcom/nortafen/m2m/internal/webview/M2MWebViewActivity;->onDestroy()V");
        destroyWebView();
        stats.stopMeasure("Lcom/nortafen/m2m/internal/webview/M2MWebViewActivity;->onDestroy()V");
    }
}
