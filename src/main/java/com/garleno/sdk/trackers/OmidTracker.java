/*
 * Wraps the bundled OMID library as one shared tracker that adds the OMSDK and verification
 * scripts to ad HTML, opens a measurement session on a native video view or a WebView, forwards
 * playback events and closes the session. The adSession and videoSession fields are shared by
 * every caller of the singleton, so a start method must run before events or the loaded signal are
 * sent, and an end method clears the fields afterwards. Failures raised inside the try blocks are
 * not thrown: logError logs them and dispatches them as TrackingError events.
 */
package com.garleno.sdk.trackers;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iab.omid.library.youappi.adsession.h;
import com.iab.omid.library.youappi.adsession.b;
import com.iab.omid.library.youappi.adsession.video.c;
import com.garleno.sdk.EventDispatcher;
import com.garleno.sdk.net.model.AdItem;
import com.garleno.sdk.net.model.SdkEvent;
import com.garleno.sdk.net.model.VastError;
import com.garleno.sdk.utils.ErrorEvent;
import com.garleno.sdk.utils.LogTags;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OmidTracker {

    /**
     * Assigned in the static block, after the instance is created.
     */
    private static String logTag = null;

    private static OmidTracker instance = null;

    /**
     * Used only by logError to send error events.
     */
    @NonNull private final EventDispatcher dispatcher = new EventDispatcher();

    /**
     * Holds the session from the most recent start call, whether video or WebView; the end methods
     * reset it to null.
     */
    private b adSession;
    /**
     * Set only by startVideoTracking and derived from adSession, so it is null until video
     * tracking starts.
     */
    private c videoSession;

    static {
        instance = new OmidTracker();
        logTag = LogTags.forClass(OmidTracker.class);
    }

    /**
     * Private so that the instance built in the static block is the only one.
     */
    private OmidTracker() {

    }

    public static OmidTracker getInstance() {
        return instance;
    }

    /**
     * Returns true unconditionally; no setting is checked.
     */
    public boolean isEnabled() {
        return true;
    }

    @Nullable
    public String getVersion() {
        return com.iab.omid.library.youappi.a.a();
    }

    // Collects the verification script resources of the vendors that match the given environment.
    @NonNull
    private List<h> createVerificationList(@NonNull AdItem item, @NonNull AdItem.VerificationEnvironment environment) throws MalformedURLException {
        // Vendors are compared with == on the environment enum, so one with a different
        // environment is skipped; a null vendor list gives an empty list. Vendors [WebView with
        // params "x", NativeVideo] asked for WebView give one entry built with "x". A malformed
        // URL throws out of the method, losing the whole list; callers catch it.
        final List<h> list = new ArrayList<>();
        List<AdItem.VerificationVendor> vendors = item.getVerificationVendors();
        if (vendors != null) {
            for (AdItem.VerificationVendor vendor : vendors) {
                if (environment == vendor.getEnvironment()) {
                    String params = vendor.getParams();
                    if (params==null || params.isEmpty()) {
                        list.add(h.a(vendor.getKey(), new URL(vendor.getUrl())));
                    } else {
                        list.add(h.a(vendor.getKey(), new URL(vendor.getUrl()), params));
                    }
                }
            }
        }

        return list;
    }

    // Replaces the builder's ad HTML with the same HTML carrying the OMSDK script and the verification scripts.
    public void injectOmsdkScript(@NonNull Context context, @NonNull StringBuilder builder, @NonNull AdItem item) {
        try {
            // The builder is cleared only after the script is read, combined and injected, so any
            // failure leaves the original HTML in place.
            final String omsdkScript = OmsdkScriptLoader.readOmsdkScript(context);
            final String adHtml = com.iab.omid.library.youappi.b.a(omsdkScript, builder.toString());
            List<h> list = createVerificationList(item, AdItem.VerificationEnvironment.WebView);
            final String injectedAdHtml = new ScriptInjector2().injectScripts(list, adHtml);
            builder.setLength(0);
            builder.append(injectedAdHtml);
        } catch (Exception e) {
            logError(context, "Failed injecting OMSDK JS library", e, item);
        }
    }

    public void startVideoTracking(@NonNull View videoExoView, @NonNull MediaPlayer player, @NonNull AdItem item) {
        try {
            List<h> list = createVerificationList(item, AdItem.VerificationEnvironment.NativeVideo);
            // Only NativeVideo vendors are passed for the video view.
            adSession = OmidSessionFactory.createViewSession(videoExoView, list, null);
            // videoSession is created from adSession before a() is called on adSession; this order
            // is kept as written.
            videoSession = c.a(adSession);
            adSession.a();
        } catch (Exception e) {
            logError(videoExoView.getContext(), "Failed to start tracking video", e, item);
        }
    }

    public void trackVideoEvent(@NonNull Context context, @NonNull MediaPlayer player, @NonNull SdkEvent event, boolean muted, @NonNull AdItem item) {
        try {
            // SdkEvent values without a case fall through the switch and report nothing.
            switch (event) {
                case Impression:
                    // sendImpression has its own try block, so its failure is logged with its own
                    // message, not this method's.
                    sendImpression(context, item);
                    break;
                case Skip:
                    videoSession.g();
                    break;
                case Start:
                    // Passes the duration in seconds, converted from the milliseconds returned by
                    // MediaPlayer. The volume is 0 when muted and 1 otherwise, so a 15 s ad that
                    // starts unmuted sends 15.0 and 1.0.
                    videoSession.a(player.getDuration() / 1000.0F, muted ? 0.0F : 1.0F);
                    break;
                case Complete:
                    videoSession.d();
                    break;
                case Pause:
                    videoSession.e();
                    break;
                case Resume:
                    videoSession.f();
                    break;
                case Mute:
                case UnMute:
                    // Reports the new volume: 0 when muted, 1 otherwise.
                    videoSession.a(muted ? 0.0F : 1.0F);
                    break;
                case FirstQuartile:
                    videoSession.a();
                    break;
                case MidPoint:
                    videoSession.b();
                    break;
                case ThirdQuartile:
                    videoSession.c();
                    break;
            }
        } catch (Exception e) {
            logError(context, String.format("Failed reporting event: %s", event.getEvent()), e, item);
        }
    }

    /**
     * No videoSession is created here, so video events after this call still use whatever video
     * session the field holds.
     */
    public void startWebViewTracking(@NonNull WebView webView, @NonNull List<View> adViews, @NonNull AdItem item) {
        try {
            adSession = OmidSessionFactory.createWebViewSession(webView, adViews, null);
            adSession.a();
        } catch (Exception e) {
            logError(webView.getContext(), "Failed to start tracking WebView", e, item);
        }
    }

    public void endVideoTracking(@NonNull Context context, @NonNull AdItem item) {
        try {
            if (adSession != null) {
                // If b() throws, the assignments below are skipped and both fields keep their
                // values.
                adSession.b();
                adSession = null;
            }
            if (videoSession != null) {
                videoSession = null;
            }
        } catch (Exception e) {
            logError(context, "Failed to end video tracking", e, item);
        }
    }

    public void endWebViewTracking(@NonNull Context context, @NonNull AdItem item) {
        try {
            // Leaves videoSession untouched; only endVideoTracking clears it.
            if (adSession != null) {
                adSession.b();
                adSession = null;
            }
        } catch (Exception e) {
            logError(context, "Failed to end WebView tracking", e, item);
        }
    }

    public void sendVideoLoaded(@NonNull Context context, @Nullable Integer skipOffset, @NonNull AdItem item) {
        com.iab.omid.library.youappi.adsession.video.b vastProperties;
        // A skip offset chooses the overload that takes it, so 5 gives b.a(5, true, a.d); null
        // uses the overload without it.
        if (skipOffset != null) {
            vastProperties = com.iab.omid.library.youappi.adsession.video.b.a(skipOffset, true, com.iab.omid.library.youappi.adsession.video.a.d);
        } else {
            vastProperties = com.iab.omid.library.youappi.adsession.video.b.a(true, com.iab.omid.library.youappi.adsession.video.a.d);
        }
        try {
            // If video tracking has not started, videoSession is null and the resulting exception
            // is caught and reported below.
            videoSession.a(vastProperties);
        } catch (Exception e) {
            // Locale.US keeps the digits ASCII; a null offset is formatted as "null".
            logError(context, String.format(Locale.US, "Failed sending video loaded event with skip offset: %d", skipOffset), e, item);
        }
    }

    public void sendImpression(@NonNull Context context, @NonNull AdItem item) {
        try {
            // Built from the current adSession on each call, so it follows whichever session was
            // started last.
            com.iab.omid.library.youappi.adsession.a events = com.iab.omid.library.youappi.adsession.a.a(adSession);
            events.a();
        } catch (Exception e) {
            logError(context, "Failed sending impression event", e, item);
        }
    }

    private void logError(@NonNull Context context, @NonNull String message, @NonNull Exception e, @NonNull AdItem item) {
        // Logs locally, then reports the same message and exception through the dispatcher as a
        // TrackingError.
        Log.w(logTag, message, e);
        ErrorEvent errorEvent = new ErrorEvent.Builder(VastError.TrackingError).setException(e).setMessage(message).build();
        dispatcher.dispatch(context, SdkEvent.Error, errorEvent, 0, item);
    }
}
