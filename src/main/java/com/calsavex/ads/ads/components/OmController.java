/*
 * Wraps the Open Measurement SDK behind a lazily created shared instance. init must run first: it
 * activates the SDK and, on success, builds the partner and loads the measurement script from a
 * classpath resource; until then both session factories return null. HTML ads get their markup
 * injected with that script and a started session bound to the web view. Native video ads get a
 * session that also carries vendor verification scripts parsed from JSON. Callers then report
 * impressions and playback events against the returned AdSession, with library exceptions logged
 * or printed rather than thrown.
 */
package com.calsavex.ads.ads.components;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.calsavex.ads.ads.tools.Utils;
import com.iab.omid.library.displayio.Omid;
import com.iab.omid.library.displayio.ScriptInjector;
import com.iab.omid.library.displayio.adsession.AdEvents;
import com.iab.omid.library.displayio.adsession.AdSession;
import com.iab.omid.library.displayio.adsession.AdSessionConfiguration;
import com.iab.omid.library.displayio.adsession.AdSessionContext;
import com.iab.omid.library.displayio.adsession.Owner;
import com.iab.omid.library.displayio.adsession.Partner;
import com.iab.omid.library.displayio.adsession.VerificationScriptResource;
import com.iab.omid.library.displayio.adsession.video.VideoEvents;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OmController {

    /**
     * Created on the first getInstance call and returned by every later one, so activation state,
     * partner and script are shared by all callers.
     */
    private static OmController instance = null;

    private Partner partner;
    /**
     * Set only by init; false until a successful activation.
     */
    private boolean activated;
    /**
     * Script text loaded once after activation; used both for HTML injection and as the native
     * session's service script.
     */
    private String scriptContent;

    private OmController() {

    }

    /**
     * Maps an event name onto the matching VideoEvents call. Names outside the listed cases do
     * nothing, and an IllegalStateException from the library is logged and swallowed.
     */
    public void callVideoEvent(VideoEvents mediaEvents, String event, VideoPlayer videoplayer){
        try {
            switch (event){
                case "complete":
                    Log.i("com.calsavex.ads.ads", "OM triggering video event 'complete'");
                    mediaEvents.complete();
                    break;
                case "pause":
                    Log.i("com.calsavex.ads.ads", "OM triggering video event 'pause'");
                    mediaEvents.pause();
                    break;
                case "resume":
                    Log.i("com.calsavex.ads.ads", "OM triggering video event 'resume'");
                    mediaEvents.resume();
                    break;
                case "start":
                    Log.i("com.calsavex.ads.ads", "OM triggering video event 'start' with volume " + videoplayer.getVolumeLevel());
                    // Start reports the player's duration converted to float along with its
                    // current volume level.
                    mediaEvents.start((float)videoplayer.getDuration(), videoplayer.getVolumeLevel());
                    break;
                case "firstQuartile":
                    Log.i("com.calsavex.ads.ads", "OM triggering video event 'firstQuartile'");
                    mediaEvents.firstQuartile();
                    break;
                case "midpoint":
                    Log.i("com.calsavex.ads.ads", "OM triggering video event 'midpoint'");
                    mediaEvents.midpoint();
                    break;
                case "thirdQuartile":
                    Log.i("com.calsavex.ads.ads", "OM triggering video event 'thirdQuartile'");
                    mediaEvents.thirdQuartile();
                    break;
                case "skip":
                    Log.i("com.calsavex.ads.ads", "OM triggering video event 'skip'");
                    mediaEvents.skipped();
                    break;
                // Mute and unmute share one branch: both just report whatever volume level the
                // player holds at that moment.
                case "mute":
                case "unmute":
                    Log.i("com.calsavex.ads.ads", "OM triggering video event 'volume change' with value " + videoplayer.getVolumeLevel());
                    mediaEvents.volumeChange(videoplayer.getVolumeLevel());
                    break;
            }
        }catch (IllegalStateException e){
            Log.e("com.calsavex.ads.ads",e.getLocalizedMessage());
        }
    }

    public static OmController getInstance(){
        if (instance == null){
            instance = new OmController();
        }
        return instance;
    }

    public void init(Context context) {
        try {
            // Activation is attempted only while the SDK is inactive; if it is already active,
            // activated, partner and scriptContent keep their previous values.
            if (!Omid.isActive()) {
                activated = Omid.activateWithOmidApiVersion(Omid.getVersion(), context.getApplicationContext());
                if (!activated){
                    Log.e("com.calsavex.ads.ads", "Open Measurement SDK failed to activate");
                }else{
                    partner = createPartner();
                    scriptContent = loadOmScript();
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }



    private String loadOmScript(){
        // Reads the script from the classpath root and converts it to UTF-8 text through Utils.
        InputStream is = OmController.class.getResourceAsStream("/scripts/omsdk-v1.js");
        return Utils.getStringFromStream(is, Charset.forName("UTF-8"));
    }

    private Partner createPartner(){
        return Partner.createPartner("Displayio", "3.4.2");
    }

    /**
     * Returns null when not activated. Otherwise the session is registered on the web view, and
     * mainView, when given, is added as a friendly obstruction. The session is then started before
     * it is returned.
     */
    public AdSession createHtmlAdSession(final WebView adView, View mainView){
        if (!activated){
            Log.i("com.calsavex.ads.ads","Open Measurement SDK is not activated");
            return null;
        }

        AdSessionContext context = buildHtmlContext(adView);

        // Native code owns impression events, and video events have no owner for this HTML
        // session.
        AdSessionConfiguration configuration =
                AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, null, false /* isolateVerificationScripts */);

        AdSession adSession = AdSession.createAdSession(configuration, context);

        adSession.registerAdView(adView);

        if (mainView != null){
            adSession.addFriendlyObstruction(mainView);
        }

        adSession.start();
        Log.i("com.calsavex.ads.ads","OM session start");

        return adSession;
    }

    private AdSessionContext buildHtmlContext(WebView adView)
    {
        return AdSessionContext.createHtmlAdSessionContext(
                partner,
                adView,
                "" /* customReferenceData */);
    }

    /**
     * Relies on scriptContent from a successful init; inserts the measurement script into the
     * given HTML and returns the new markup.
     */
    public String injectScriptContentIntoHtml(String content) {
        String updatedContent = ScriptInjector.injectScriptContentIntoHtml(scriptContent, content);
        return updatedContent;
    }

    /**
     * Builds a native session for a video view from a JSON array of objects with vendorKey, url
     * and params. Unlike the HTML path, it registers the view but does not start the session.
     */
    public AdSession createVideoAdSession(final View videoView, JSONArray omVerificationScripts){
        if (!activated){
            Log.i("com.calsavex.ads.ads","Open Measurement SDK is not activated");
            return null;
        }

        List<VerificationScriptResource> verificationScriptResources = new ArrayList<VerificationScriptResource>();

        // Each entry is parsed on its own: one whose url is empty or malformed throws
        // MalformedURLException and is skipped, while the others are still added.
        for (int i = 0; i < omVerificationScripts.length(); i++) {
            try {
                String vendorKey = omVerificationScripts.optJSONObject(i).optString( "vendorKey");
                URL verificationScriptURL = new URL(omVerificationScripts.optJSONObject(i).optString( "url"));
                String verificationParams = omVerificationScripts.optJSONObject(i).optString( "params");

                verificationScriptResources.add(VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey,
                        verificationScriptURL,
                        verificationParams));
                Log.i("com.calsavex.ads.ads", "OM adding verification resource - vendor:" + vendorKey + " url:" + verificationScriptURL + " params" + verificationParams);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        AdSession mAdSession = null;
        try {
            // Native code owns both impression and video events for this session.
            AdSessionConfiguration configuration =
                    AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, Owner.NATIVE, false /* isolateVerificationScripts */);

            AdSessionContext context = AdSessionContext.createNativeAdSessionContext(
                    partner,
                    scriptContent,
                    verificationScriptResources,
                    "");

            // If the library rejects the configuration or context with IllegalArgumentException,
            // the trace is printed and null is returned.
            mAdSession = AdSession.createAdSession(configuration, context);

            mAdSession.registerAdView(videoView);
            Log.i("com.calsavex.ads.ads", "OM creating video ad session");
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return mAdSession;
    }


    /**
     * A null session is ignored. Otherwise a fresh AdEvents is created for the session on each
     * call before signalling the impression, and library errors are printed instead of thrown.
     */
    public void impressionOccured(AdSession adSession){
        if (adSession == null) return;
        try {
            AdEvents mAdEvents = AdEvents.createAdEvents(adSession);
            mAdEvents.impressionOccurred();
            Log.i("com.calsavex.ads.ads", "OM impression");
        }
        catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
