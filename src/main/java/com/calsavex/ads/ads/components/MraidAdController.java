/*
 * Bridges MRAID ad script in a WebView to the native ad: methods marked @JavascriptInterface can
 * be called from script in a WebView this object is added to, and each one delegates to the
 * MraidAd. Queries are answered straight from the ad on the calling thread. open, playVideo,
 * close, unload, fallback and setOrientationProperties post their work to the handler given to the
 * constructor, so they run on that handler's thread and the script call returns before they
 * happen. adLoaded and useCustomClose call the ad directly.
 */
package com.calsavex.ads.ads.components;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;

public class MraidAdController {

    /**
     * Everything the controller needs from the hosting ad: state and geometry strings returned to
     * script, plus the actions that script can request.
     */
    public interface MraidAd{
        void triggerEvent(String name, JSONArray args);
        void setContainerState(String state);
        void setViewable(boolean state);
        String getExpandProperties();
        String getCurrentPosition();
        String getDefaultPosition();
        String getScreenSize();
        String getMaxSize();
        String getPlacementType();
        String getContainerState();
        boolean isViewable();
        boolean isFallbackTriggered();
        void setFallbackTriggered(boolean val);
        void fallback();
        void openUri(Uri url);
        String getOrientationProperties();
        void setOrientationProperties(String prop);
        WebView getCurrentWebView();
        Context getContext();
        void logSslError(String errorName, String errorDesc);
        void closeAd();
        boolean isMraidEnvObjectCreated();
        void setMraidEnvObjectCreated(boolean is);
        String getCurrentAppOrientation();
        void createMraidEnvObject();
        void adLoaded();
        void useCustomClose(boolean val);
        void playVideo(Uri val);
    }

    private MraidAd ad;
    private Handler handler;

    public MraidAdController(Handler handler, MraidAd ad){
        this.ad = ad;
        this.handler = handler;
    }

    /**
     * sms and tel both depend on the device reporting telephony, inlineVideo also needs the ad's
     * context to be an Activity, and vpaid is never supported. A null context or an unrecognized
     * name gives false.
     */
    @JavascriptInterface
    public boolean supports(String feature){
        Context ctx = ad.getContext();
        if(ctx != null) {
            final Context context = ctx;
            switch (feature) {
                case "sms":
                case "tel":
                    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
                case "calendar":
                    return MraidHelper.isCalendarAvailable(context);
                case "storePicture":
                    return MraidHelper.isStorePictureSupported(context);
                case "inlineVideo":
                    return context instanceof Activity
                            && MraidHelper.isInlineVideoAvailable((Activity) context, ad.getCurrentWebView());
                case "location":
                    return MraidHelper.isGPSLocationAccessAvailable(context);
                case "vpaid":
                    return false;
            }
        }
        return false;
    }

    @JavascriptInterface
    @Deprecated
    public boolean isViewable(){
        return ad.isViewable();
    }

    @JavascriptInterface
    public String getScreenSize(){
        return ad.getScreenSize();
    }

    @JavascriptInterface
    public String getMaxSize(){
        return ad.getMaxSize();
    }

    @JavascriptInterface
    public void open(final String uri){
        // Posted, so the string is parsed and the URI opened on the handler's thread rather than
        // the script's bridge thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ad.openUri(Uri.parse(uri));
            }
        });
    }

    @JavascriptInterface
    public void playVideo(final String uri){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ad.playVideo(Uri.parse(uri));
            }
        });
    }

    @JavascriptInterface
    public void close(){
        // Marks the ad not viewable and hidden before closing, so the state is already updated
        // when closeAd runs; unload() closes without these updates.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ad.setViewable(false);
                ad.setContainerState(MraidConstants.MRAID_CONTAINER_HIDDEN_STATE);
                ad.closeAd();
            }
        });
    }

    @JavascriptInterface
    public void unload(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ad.closeAd();
            }
        });
    }

    @JavascriptInterface
    @Deprecated
    public void useCustomClose(boolean val){
        ad.useCustomClose(val);
    }

    @JavascriptInterface
    public String getPlacementType(){
        return ad.getPlacementType();
    }

    @JavascriptInterface
    public String getState(){
        return ad.getContainerState();
    }

    @JavascriptInterface
    public String getExpandProperties(){
        return ad.getExpandProperties();
    }

    @JavascriptInterface
    public String getCurrentPosition(){
        return ad.getCurrentPosition();
    }

    @JavascriptInterface
    public void fallback(){
        // Makes the same viewable and hidden updates as close(), then calls the ad's fallback
        // handling instead of closing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ad.setViewable(false);
                ad.setContainerState(MraidConstants.MRAID_CONTAINER_HIDDEN_STATE);
                ad.fallback();
            }
        });
    }

    @JavascriptInterface
    public String getDefaultPosition(){
        return ad.getDefaultPosition();
    }

    @JavascriptInterface
    public String getCurrentAppOrientation(){
        return ad.getCurrentAppOrientation();
    }

    @JavascriptInterface
    public void setOrientationProperties(final String properties){
        // The properties string is passed through unparsed; the ad alone decides its format.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ad.setOrientationProperties(properties);
            }
        });
    }

    @JavascriptInterface
    public String getOrientationProperties(){
        return ad.getOrientationProperties();
    }

    @JavascriptInterface
    public void adLoaded(){
        // Not posted to the handler, so the ad receives this call on the script's calling thread.
        ad.adLoaded();
    }

    @JavascriptInterface
    public String getVersion(){
        // Reports the fixed version constant, not a value obtained from the ad.
        return MraidConstants.MRAID_VERSION;
    }

    @JavascriptInterface
    public boolean resize(){
        return true;
    }
}
