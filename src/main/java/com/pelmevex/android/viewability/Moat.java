/*
 * Wires ad viewability measurement into an ad activity through the Moat analytics library.
 * startMoatAnalytics must run first, because it sets the isEnabled flag that every public instance
 * method checks. The factory it later builds is shared by two paths: a web tracker on the
 * activity's WebView, and a native video tracker fed with ad metadata and the player. Every call
 * into the library goes through a static wrapper. Each wrapper logs the call and skips it when
 * DexBridge reports the SDK disabled. Otherwise it times the call with StartTimeStats.
 */
package com.pelmevex.android.viewability;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.pelmevex.android.core.AdViewActivity;
import com.pelmevex.android.player.PelmeVexVideoView;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.workflow.AdState;
import com.moat.analytics.mobile.mbrx.MoatAdEvent;
import com.moat.analytics.mobile.mbrx.MoatAdEventType;
import com.moat.analytics.mobile.mbrx.MoatAnalytics;
import com.moat.analytics.mobile.mbrx.MoatFactory;
import com.moat.analytics.mobile.mbrx.MoatOptions;
import com.moat.analytics.mobile.mbrx.NativeVideoTracker;
import com.moat.analytics.mobile.mbrx.WebAdTracker;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class Moat {

    /**
     * Created lazily on first use by startWebTracking or createVideoTracker, then reused by both,
     * so only one factory exists per instance.
     */
    private MoatFactory moatFactory;
    /**
     * Null until startWebTracking runs; each call to that method replaces it with a new tracker
     * for the activity's current WebView.
     */
    private WebAdTracker adTracker;
    /**
     * Set only by createVideoTracker, so that method must run before trackVideoAd or videoComplete
     * use it.
     */
    private NativeVideoTracker moatVideoTracker;
    private AdViewActivity adViewActivity;
    /**
     * Never reset once set, so one instance hands at most one video to the tracker however often
     * trackVideoAd is called.
     */
    private boolean videoStarted;
    /**
     * Stays false until startMoatAnalytics runs; all public instance methods do nothing while it
     * is false.
     */
    private boolean isEnabled;

    public Moat(AdViewActivity adViewActivity) {
        this.adViewActivity = adViewActivity;

    }

    /**
     * True only when the device runs API level 16 or higher and the caller's flag is set; for
     * example, API 15 with true gives false.
     */
    public static boolean isMoatEnabled(boolean moatEnabled) {
        return Build.VERSION.SDK_INT >= 16 && moatEnabled;
    }

    /**
     * Probes for the advertising ID client class by name, so the check works without a
     * compile-time dependency; a missing class throws and the method returns false after logging a
     * hint to add the dependency.
     */
    private static boolean canUseGPS() {
        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return true;
        } catch (Exception e) {
            Log.d("PELMEVEX SDK", "Please add com.google.android.gms:play-services-ads:9.6.1" +
                " to dependencies");
            return false;
        }
    }

    /**
     * Records the enabled state and starts the library once with the activity's Application. When
     * App reports isMBCD or the advertising ID class is absent, it passes options that turn off ad
     * ID collection and location services; otherwise it uses the default start.
     */
    public void startMoatAnalytics(boolean moatEnabled) {
        isEnabled = isMoatEnabled(moatEnabled);

        if (isEnabled) {
            Loggy.adViewGroup("Starting Moat");

            if (App.getInstance().isMBCD() || !canUseGPS()) {
                MoatOptions moatOptions = safedk_MoatOptions_init();
                safedk_putField_Z_disableAdIdCollection(moatOptions, true);
                safedk_putField_Z_disableLocationServices(moatOptions, true);
                safedk_MoatAnalytics_start(safedk_MoatAnalytics_getInstance(),
                    moatOptions, adViewActivity.getApplication());
            } else {
                safedk_MoatAnalytics_start(safedk_MoatAnalytics_getInstance(),
                    adViewActivity.getApplication());
            }
        }
    }

    public void startWebTracking() {

        if (isEnabled) {
            // Shares the lazily built factory with createVideoTracker, so whichever runs first
            // creates it.
            if (moatFactory == null) moatFactory = safedk_MoatFactory_create();

            // The WebView comes from the activity at call time, so this should run once that view
            // exists.
            adTracker = safedk_MoatFactory_createWebAdTracker(moatFactory,
                adViewActivity.getWebView());

            Loggy.adViewGroup("startWebTracking");

            safedk_WebAdTracker_startTracking(adTracker);
        }

    }

    /**
     * Only builds the video tracker with a fixed partner code; no video is tracked until
     * trackVideoAd supplies metadata and the player.
     */
    public void createVideoTracker() {

        if (isEnabled) {
            if (moatFactory == null) moatFactory = safedk_MoatFactory_create();

            moatVideoTracker = safedk_MoatFactory_createNativeVideoTracker(moatFactory,
                "mediabrixinappvideolegonative42830163564");

        }
    }

    /**
     * Sends ad metadata with the MediaPlayer and the video view to the video tracker, at most once
     * per instance.
     */
    public void trackVideoAd(AdState adState, MediaPlayer mediaPlayer, PelmeVexVideoView pelmeVexVideoView) {
        if (isEnabled && !videoStarted) {
            String creativeId = null;
            String orderId = null;
            String lineItemId = null;
            String adId = null;
            String zone = null;
            String code = "";
            // Reads happen in order, so when one getter throws, the values read before it keep
            // their real contents and the rest get placeholders. For example, if getLineItemId
            // throws, creativeId and orderId hold real values, lineItemId and adId become "0",
            // zone becomes "", and code stays "".
            try {
                creativeId = adState.getCreativeId();
                orderId = adState.getOrderId();
                lineItemId = adState.getLineItemId();
                adId = adState.getAdId();
                zone = adState.getZone();
                code = adState.getCode();
            } catch (Exception e) {
                // placeholders for whatever could not be read
                if (creativeId == null) creativeId = "0";
                if(orderId == null) orderId = "0";
                if(lineItemId == null) lineItemId = "0";
                if(adId == null) adId = "0";
                if(zone == null) zone = "";
            }


            // Keys level1 to level4 carry the ad, order, line item and creative IDs from broadest
            // to narrowest, and slicer1 and slicer2 carry code and zone.
            HashMap<String, String> metaAd = new HashMap<>();
            metaAd.put("level1", adId);
            metaAd.put("level2", orderId);
            metaAd.put("level3", lineItemId);
            metaAd.put("level4", creativeId);
            metaAd.put("slicer1", code);
            metaAd.put("slicer2", zone);


            // Marked as started before the call and regardless of its boolean result, so a failed
            // attempt is not retried.
            videoStarted = true;
            safedk_NativeVideoTracker_trackVideoAd(moatVideoTracker, metaAd,
                mediaPlayer, pelmeVexVideoView);
        }
    }

    /**
     * Sends the complete event before stopping, since the tracker is told to stop right after;
     * reversing the two calls would dispatch to a stopped tracker.
     */
    public void videoComplete() {
        if (isEnabled) {
            MoatAdEvent event = safedk_MoatAdEvent_init(safedk_getSField_MoatAdEventType_AD_EVT_COMPLETE());
            safedk_NativeVideoTracker_dispatchEvent(moatVideoTracker, event);
            safedk_NativeVideoTracker_stopTracking(moatVideoTracker);
        }
    }

    /**
     * The null check covers the case where startWebTracking never ran.
     */
    public void stopAdTracker() {
        if (isEnabled && adTracker != null) safedk_WebAdTracker_stopTracking(adTracker);
    }

    /**
     * Builds an ad event of the given type. It returns null when the SDK is reported disabled, and
     * otherwise times the construction under the library's key.
     */
    public static MoatAdEvent safedk_MoatAdEvent_init(MoatAdEventType eventType) {
        Logger.d("MoatAnalytics|SafeDK: Call> Lcom/moat/analytics/mobile/mbrx/MoatAdEvent;-><init>(Lcom/moat/analytics/mobile/mbrx/MoatAdEventType;)V");
        if (!DexBridge.isSDKEnabled("com.moat.analytics")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.moat.analytics",
            "Lcom/moat/analytics/mobile/mbrx/MoatAdEvent;-><init>(Lcom/moat/analytics/mobile/mbrx/MoatAdEventType;)V");
        MoatAdEvent event = new MoatAdEvent(eventType);
        stats.stopMeasure("Lcom/moat/analytics/mobile/mbrx/MoatAdEvent;-><init>(Lcom/moat/analytics/mobile/mbrx/MoatAdEventType;)V");
        return event;
    }

    /**
     * Returns the library's singleton, or null when the SDK is disabled.
     */
    public static MoatAnalytics safedk_MoatAnalytics_getInstance() {
        Logger.d("MoatAnalytics|SafeDK: Call> Lcom/moat/analytics/mobile/mbrx/MoatAnalytics;->getInstance()Lcom/moat/analytics/mobile/mbrx/MoatAnalytics;");
        if (!DexBridge.isSDKEnabled("com.moat.analytics")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.moat.analytics",
            "Lcom/moat/analytics/mobile/mbrx/MoatAnalytics;->getInstance()Lcom/moat/analytics/mobile/mbrx/MoatAnalytics;");
        MoatAnalytics analytics = MoatAnalytics.getInstance();
        stats.stopMeasure("Lcom/moat/analytics/mobile/mbrx/MoatAnalytics;->getInstance()Lcom/moat/analytics/mobile/mbrx/MoatAnalytics;");
        return analytics;
    }

    /**
     * Starts the library with default options for the given Application; does nothing when the SDK
     * is disabled.
     */
    public static void safedk_MoatAnalytics_start(MoatAnalytics analytics,
            Application application) {
        Logger.d("MoatAnalytics|SafeDK: Call> Lcom/moat/analytics/mobile/mbrx/MoatAnalytics;->start(Landroid/app/Application;)V");
        if (!DexBridge.isSDKEnabled("com.moat.analytics")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.moat.analytics",
            "Lcom/moat/analytics/mobile/mbrx/MoatAnalytics;->start(Landroid/app/Application;)V");
        analytics.start(application);
        stats.stopMeasure("Lcom/moat/analytics/mobile/mbrx/MoatAnalytics;->start(Landroid/app/Application;)V");
    }

    /**
     * Starts the library with caller-built options, which startMoatAnalytics uses to turn off ad
     * ID and location collection.
     */
    public static void safedk_MoatAnalytics_start(MoatAnalytics analytics,
            MoatOptions options, Application application) {
        Logger.d("MoatAnalytics|SafeDK: Call> Lcom/moat/analytics/mobile/mbrx/MoatAnalytics;->start(Lcom/moat/analytics/mobile/mbrx/MoatOptions;Landroid/app/Application;)V");
        if (!DexBridge.isSDKEnabled("com.moat.analytics")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.moat.analytics",
            "Lcom/moat/analytics/mobile/mbrx/MoatAnalytics;->start(Lcom/moat/analytics/mobile/mbrx/MoatOptions;Landroid/app/Application;)V");
        analytics.start(options, application);
        stats.stopMeasure("Lcom/moat/analytics/mobile/mbrx/MoatAnalytics;->start(Lcom/moat/analytics/mobile/mbrx/MoatOptions;Landroid/app/Application;)V");
    }

    /**
     * Asks the factory for a native video tracker bound to the partner code; null when the SDK is
     * disabled.
     */
    public static NativeVideoTracker safedk_MoatFactory_createNativeVideoTracker(MoatFactory factory,
            String partnerCode) {
        Logger.d("MoatAnalytics|SafeDK: Call> Lcom/moat/analytics/mobile/mbrx/MoatFactory;->createNativeVideoTracker(Ljava/lang/String;)Lcom/moat/analytics/mobile/mbrx/NativeVideoTracker;");
        if (!DexBridge.isSDKEnabled("com.moat.analytics")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.moat.analytics",
            "Lcom/moat/analytics/mobile/mbrx/MoatFactory;->createNativeVideoTracker(Ljava/lang/String;)Lcom/moat/analytics/mobile/mbrx/NativeVideoTracker;");
        NativeVideoTracker tracker = factory.createNativeVideoTracker(partnerCode);
        stats.stopMeasure("Lcom/moat/analytics/mobile/mbrx/MoatFactory;->createNativeVideoTracker(Ljava/lang/String;)Lcom/moat/analytics/mobile/mbrx/NativeVideoTracker;");
        return tracker;
    }

    /**
     * Asks the factory for a tracker bound to the given WebView; null when the SDK is disabled.
     */
    public static WebAdTracker safedk_MoatFactory_createWebAdTracker(MoatFactory factory,
            WebView webView) {
        Logger.d("MoatAnalytics|SafeDK: Call> Lcom/moat/analytics/mobile/mbrx/MoatFactory;->createWebAdTracker(Landroid/webkit/WebView;)Lcom/moat/analytics/mobile/mbrx/WebAdTracker;");
        if (!DexBridge.isSDKEnabled("com.moat.analytics")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.moat.analytics",
            "Lcom/moat/analytics/mobile/mbrx/MoatFactory;->createWebAdTracker(Landroid/webkit/WebView;)Lcom/moat/analytics/mobile/mbrx/WebAdTracker;");
        WebAdTracker tracker = factory.createWebAdTracker(webView);
        stats.stopMeasure("Lcom/moat/analytics/mobile/mbrx/MoatFactory;->createWebAdTracker(Landroid/webkit/WebView;)Lcom/moat/analytics/mobile/mbrx/WebAdTracker;");
        return tracker;
    }

    /**
     * Creates a new factory each call; callers cache it in moatFactory to avoid repeats.
     */
    public static MoatFactory safedk_MoatFactory_create() {
        Logger.d("MoatAnalytics|SafeDK: Call> Lcom/moat/analytics/mobile/mbrx/MoatFactory;->create()Lcom/moat/analytics/mobile/mbrx/MoatFactory;");
        if (!DexBridge.isSDKEnabled("com.moat.analytics")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.moat.analytics",
            "Lcom/moat/analytics/mobile/mbrx/MoatFactory;->create()Lcom/moat/analytics/mobile/mbrx/MoatFactory;");
        MoatFactory factory = MoatFactory.create();
        stats.stopMeasure("Lcom/moat/analytics/mobile/mbrx/MoatFactory;->create()Lcom/moat/analytics/mobile/mbrx/MoatFactory;");
        return factory;
    }

    /**
     * Builds default options for the caller to adjust; null when the SDK is disabled.
     */
    public static MoatOptions safedk_MoatOptions_init() {
        Logger.d("MoatAnalytics|SafeDK: Call> Lcom/moat/analytics/mobile/mbrx/MoatOptions;-><init>()V");
        if (!DexBridge.isSDKEnabled("com.moat.analytics")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.moat.analytics", "Lcom/moat/analytics/mobile/mbrx/MoatOptions;-><init>()V");
        MoatOptions options = new MoatOptions();
        stats.stopMeasure("Lcom/moat/analytics/mobile/mbrx/MoatOptions;-><init>()V");
        return options;
    }

    /**
     * Forwards one event to the video tracker; skipped when the SDK is disabled.
     */
    public static void safedk_NativeVideoTracker_dispatchEvent(NativeVideoTracker tracker,
            MoatAdEvent event) {
        Logger.d("MoatAnalytics|SafeDK: Call> Lcom/moat/analytics/mobile/mbrx/NativeVideoTracker;->dispatchEvent(Lcom/moat/analytics/mobile/mbrx/MoatAdEvent;)V");
        if (!DexBridge.isSDKEnabled("com.moat.analytics")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.moat.analytics",
            "Lcom/moat/analytics/mobile/mbrx/NativeVideoTracker;->dispatchEvent(Lcom/moat/analytics/mobile/mbrx/MoatAdEvent;)V");
        tracker.dispatchEvent(event);
        stats.stopMeasure("Lcom/moat/analytics/mobile/mbrx/NativeVideoTracker;->dispatchEvent(Lcom/moat/analytics/mobile/mbrx/MoatAdEvent;)V");
    }

    /**
     * Ends video tracking; skipped when the SDK is disabled.
     */
    public static void safedk_NativeVideoTracker_stopTracking(NativeVideoTracker tracker) {
        Logger.d("MoatAnalytics|SafeDK: Call> Lcom/moat/analytics/mobile/mbrx/NativeVideoTracker;->stopTracking()V");
        if (!DexBridge.isSDKEnabled("com.moat.analytics")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.moat.analytics",
            "Lcom/moat/analytics/mobile/mbrx/NativeVideoTracker;->stopTracking()V");
        tracker.stopTracking();
        stats.stopMeasure("Lcom/moat/analytics/mobile/mbrx/NativeVideoTracker;->stopTracking()V");
    }

    /**
     * Returns the tracker's own result, or false without calling it when the SDK is disabled.
     */
    public static boolean safedk_NativeVideoTracker_trackVideoAd(NativeVideoTracker tracker,
            Map adIds, MediaPlayer player, View view) {
        Logger.d("MoatAnalytics|SafeDK: Call> Lcom/moat/analytics/mobile/mbrx/NativeVideoTracker;->trackVideoAd(Ljava/util/Map;Landroid/media/MediaPlayer;Landroid/view/View;)Z");
        if (!DexBridge.isSDKEnabled("com.moat.analytics")) {
            return false;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.moat.analytics",
            "Lcom/moat/analytics/mobile/mbrx/NativeVideoTracker;->trackVideoAd(Ljava/util/Map;Landroid/media/MediaPlayer;Landroid/view/View;)Z");
        boolean tracked = tracker.trackVideoAd(adIds, player, view);
        stats.stopMeasure("Lcom/moat/analytics/mobile/mbrx/NativeVideoTracker;->trackVideoAd(Ljava/util/Map;Landroid/media/MediaPlayer;Landroid/view/View;)Z");
        return tracked;
    }

    /**
     * Begins tracking on the web tracker; skipped when the SDK is disabled.
     */
    public static void safedk_WebAdTracker_startTracking(WebAdTracker tracker) {
        Logger.d("MoatAnalytics|SafeDK: Call> Lcom/moat/analytics/mobile/mbrx/WebAdTracker;->startTracking()V");
        if (!DexBridge.isSDKEnabled("com.moat.analytics")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.moat.analytics", "Lcom/moat/analytics/mobile/mbrx/WebAdTracker;->startTracking()V");
        tracker.startTracking();
        stats.stopMeasure("Lcom/moat/analytics/mobile/mbrx/WebAdTracker;->startTracking()V");
    }

    /**
     * Ends web tracking; skipped when the SDK is disabled.
     */
    public static void safedk_WebAdTracker_stopTracking(WebAdTracker tracker) {
        Logger.d("MoatAnalytics|SafeDK: Call> Lcom/moat/analytics/mobile/mbrx/WebAdTracker;->stopTracking()V");
        if (!DexBridge.isSDKEnabled("com.moat.analytics")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.moat.analytics", "Lcom/moat/analytics/mobile/mbrx/WebAdTracker;->stopTracking()V");
        tracker.stopTracking();
        stats.stopMeasure("Lcom/moat/analytics/mobile/mbrx/WebAdTracker;->stopTracking()V");
    }

    /**
     * Unlike the other getters, it does not return null when the SDK is disabled, but an object
     * produced by DexBridge.generateEmptyObject for the type descriptor.
     */
    public static MoatAdEventType safedk_getSField_MoatAdEventType_AD_EVT_COMPLETE() {
        Logger.d("MoatAnalytics|SafeDK: SField> Lcom/moat/analytics/mobile/mbrx/MoatAdEventType;->AD_EVT_COMPLETE:Lcom/moat/analytics/mobile/mbrx/MoatAdEventType;");
        if (!DexBridge.isSDKEnabled("com.moat.analytics")) {
            return (MoatAdEventType) DexBridge.generateEmptyObject("Lcom/moat/analytics/mobile/mbrx/MoatAdEventType;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.moat.analytics",
            "Lcom/moat/analytics/mobile/mbrx/MoatAdEventType;->AD_EVT_COMPLETE:Lcom/moat/analytics/mobile/mbrx/MoatAdEventType;");
        MoatAdEventType type = MoatAdEventType.AD_EVT_COMPLETE;
        stats.stopMeasure("Lcom/moat/analytics/mobile/mbrx/MoatAdEventType;->AD_EVT_COMPLETE:Lcom/moat/analytics/mobile/mbrx/MoatAdEventType;");
        return type;
    }

    /**
     * Writes the public flag on the options object directly; nothing is written when the SDK is
     * disabled.
     */
    public static void safedk_putField_Z_disableAdIdCollection(MoatOptions options,
            boolean value) {
        Logger.d("MoatAnalytics|SafeDK: Field> Lcom/moat/analytics/mobile/mbrx/MoatOptions;->disableAdIdCollection:Z");
        if (!DexBridge.isSDKEnabled("com.moat.analytics")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.moat.analytics",
            "Lcom/moat/analytics/mobile/mbrx/MoatOptions;->disableAdIdCollection:Z");
        options.disableAdIdCollection = value;
        stats.stopMeasure("Lcom/moat/analytics/mobile/mbrx/MoatOptions;->disableAdIdCollection:Z");
    }

    /**
     * Same pattern as the ad ID flag, for the location services field.
     */
    public static void safedk_putField_Z_disableLocationServices(MoatOptions options,
            boolean value) {
        Logger.d("MoatAnalytics|SafeDK: Field> Lcom/moat/analytics/mobile/mbrx/MoatOptions;->disableLocationServices:Z");
        if (!DexBridge.isSDKEnabled("com.moat.analytics")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.moat.analytics",
            "Lcom/moat/analytics/mobile/mbrx/MoatOptions;->disableLocationServices:Z");
        options.disableLocationServices = value;
        stats.stopMeasure("Lcom/moat/analytics/mobile/mbrx/MoatOptions;->disableLocationServices:Z");
    }

}
