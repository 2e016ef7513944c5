/*
 * Base class for ad units built from an ad-server JSON response. The static factory picks the
 * type-specific creator, and the unit then tracks loading, impression, click and close. Loading is
 * counted: each finished sub-load calls incLoadCursor, and once the count reaches the expected
 * total, every preload listener is told the ad loaded. The first impression records the open time,
 * fires the impression beacon, reports to OM and notifies the event listener. A click notifies the
 * event listener before redirecting, and close finishes the OM session and releases the
 * placement's request.
 */
package com.calsavex.ads.ads;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;

import com.calsavex.ads.Controller;
import com.calsavex.ads.DioActivity;
import com.calsavex.ads.DioGenericActivity;
import com.calsavex.ads.ads.components.OmController;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.iab.omid.library.displayio.adsession.AdSession;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdUnit extends Ad {
    /**
     * Runs one beacon request off the main thread, using only the first URL passed. An IOException
     * becomes a false result instead of propagating, and callBeacon never reads that result.
     */
    protected static class CallBeaconTask extends AsyncTask<URL, URL, Boolean>
    {
        @Override
        protected Boolean doInBackground(URL... url) {
            try {
                return AdUnit.pingUrl(url[0]);
            } catch (IOException e) {
                return false;
            }
        }

    }

    /**
     * Each setter below keeps a single listener of its kind and replaces any earlier one. Preload
     * listeners are the exception: they accumulate in a list.
     */
    public abstract static class OnFinishListener
    {
        public abstract void onFinish();
    }

    public abstract static class OnErrorListener
    {
        public abstract void onError();
    }

    public abstract static class OnClickListener
    {
        public abstract void onClick();
    }

    public abstract static class OnCloseListener
    {
        public abstract void onClose();
    }

    public abstract static class OnImpressionListener
    {
        public abstract void  onView();
    }

    /**
     * onNoFill has an empty default, so implementers override it only if they need it. Nothing in
     * this class calls it.
     */
    public static abstract class OnPreloadListener {
        public abstract void onLoaded();
        public void onNoFill() {}
        public abstract void onError();
    }

    /**
     * Held weakly so the ad does not keep an activity alive. getPxToDp and redirect call get()
     * directly, so they expect the reference to be set and its target still alive.
     */
    protected WeakReference<Context> context;

    protected static final String LOG_TAG = "com.calsavex.ads.ads";
    protected DioGenericActivity activity;
    /**
     * Zero means not yet shown. markImpressed stores the current time in milliseconds, and
     * wasShown tests for a value above zero.
     */
    protected long openTime = 0;
    protected AdSession omAdSession;

    /**
     * Counts finished sub-loads against multiLoadElmCount. With a count of 3, the third
     * incLoadCursor call broadcasts success, and every later call broadcasts again because the
     * cursor stays at or above 3. If the count was never set it is 0, so the first call
     * broadcasts.
     */
    private int loadCursor = 0;

    private int multiLoadElmCount;

    protected ArrayList<OnPreloadListener> preloadListeners = new ArrayList<>();

    protected OnImpressionListener impressionListener;

    protected OnClickListener clickListener;

    protected OnCloseListener closeListener;

    protected OnErrorListener errorListener;

    protected OnFinishListener finishListener;

    /**
     * ad must be non-null because optString is called on it. A missing advertiser name or click
     * URL becomes an empty string.
     */
    public AdUnit(String id, JSONObject ad, JSONObject offering) {
        super();
        this.data = ad;
        this.id = id;
        this.offering = offering;
        this.advertiserName = ad.optString("advertiserName", "");
        this.advertiserClickUrl = ad.optString("advertiserClickUrl", "");
    }

    abstract protected void callImpBeacon();

    protected void setOmAdSession(AdSession session) {
        this.omAdSession = session;
    }

    /**
     * Nothing guards against repeats, so every call notifies all listeners again, even when loaded
     * is already true.
     */
    protected void broadcastPreloadSuccess() {
        if (!this.loaded) {
            this.loaded = true;
        }

        for (OnPreloadListener l : preloadListeners) {
            l.onLoaded();
        }
    }

    /**
     * Once loaded is true, errors are dropped, so a late failure after success never reaches
     * listeners. cancelLoadedStatus clears the flag and lets errors through again.
     */
    protected void broadCastPreloadError() {
        if (this.loaded) {
            return;
        }

        for (OnPreloadListener l : preloadListeners) {
            l.onError();
        }
    }

    public void setMultiLoadElmCount(int count) {
        this.multiLoadElmCount = count;
    }

    public void incLoadCursor() {
        loadCursor++;
        if (loadCursor >= this.multiLoadElmCount) {
            broadcastPreloadSuccess();
        }
    }

    public void cancelLoadedStatus() {
        this.loaded = false;
    }

    public void addPreloadListener(OnPreloadListener l) {
        preloadListeners.add(l);
    }

    @Override
    protected void createAdView(Context context) throws AdViewException {

    }

    @Override
    public void preload() throws DioSdkInternalException {

    }



    public void setParams(JSONObject params) {
        this.params = params;
    }

    protected void setFormat(String type) {
        this.format = type;
    }

    public String getFormat() {
        return this.format;
    }

    /**
     * Falls back to 0 when "w" is missing; getHeight does the same for "h".
     */
    public int getWidth() {
        return this.data.optInt("w");
    }

    public int getHeight() {
        return this.data.optInt("h");
    }

    /**
     * A 320x480 ad gives portrait. Equal sizes, including both missing (0x0), give landscape.
     */
    public String getOrientation() {
        return getHeight() > getWidth() ? "portrait" : "landscape";
    }

    public boolean hasOfferDetails() {
        return offering != null;
    }

    /**
     * This and the next two getters dereference offering, so check hasOfferDetails first.
     * getOfferCpn returns 0 when "cpn" is absent.
     */
    public String getOffetType() {
        return offering.optString("type");
    }

    public String getOfferId() {
        return offering.optString("id");
    }

    public int getOfferCpn() {
        return offering.optInt("cpn");
    }

    abstract public void render(Context context) throws DioSdkInternalException;

    /**
     * The type is matched case-insensitively, and its subtype goes to that type's creator. An
     * unknown type returns null. A missing "data", "type" or "subtype" key is logged and also
     * returns null. The type flag is set only when a creator returns a unit.
     */
    public static AdUnit factory(String id, JSONObject adResponse, JSONObject offering) {
        AdUnit ad = null;
        try {
            JSONObject data = adResponse.getJSONObject("data");

            switch (adResponse.getString("type").toLowerCase()) {
                case "interstitial":
                    ad = Interstitial.createAdUnit(adResponse.getString("subtype"), id, data, offering);
                    if (ad != null) {
                        ad.isInterstitial = true;
                    }
                    break;
                case "banner":
                    ad = Banner.createAdUnit(adResponse.getString("subtype"), id, data, offering);
                    if (ad != null) {
                        ad.isBanner = true;
                    }
                    break;
                case "rewardedvideo":
                    ad = RewardedVideo.createAdUnit(adResponse.getString("subtype"), id, data, offering);
                    if (ad != null) {
                        ad.isRewardedVideo = true;
                    }
                    break;
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getLocalizedMessage(), e);
        }

        return ad;
    }


    public boolean wasShown() {
        return (this.openTime > 0);
    }

    /**
     * The listener is notified first. The OM session is nulled after finishing, so a repeated
     * close does not finish it twice. A DioSdkException from the controller lookup or the destroy
     * call is logged, and close still returns normally.
     */
    public void close() {
        if (this.eventListener != null) {
            this.eventListener.onClosed(this);
        }

        if (omAdSession != null) {
            Log.i(LOG_TAG, "OM session finish");
            omAdSession.finish();
            omAdSession = null;
        }

        try {

            Controller.getInstance().getPlacement(this.placementId).destroyAdRequest(this.requestId);

        } catch (DioSdkException e) {
            Log.e(LOG_TAG, e.getLocalizedMessage(), e);
        }
    }

    public String getId() {
        return this.id;
    }

    public void setPlacementId(String pid) {
        this.placementId = pid;
    }

    public void setRequestId(String reqId) {
        this.requestId = reqId;
    }

    /**
     * applyDimension with COMPLEX_UNIT_DIP treats the argument as dp and returns pixels. At
     * density 2.0, an argument of 100 gives 200, truncated to int.
     */
    protected int getPxToDp(int px) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, context.get().getResources().getDisplayMetrics());
    }

    public void activityPaused() {

    }

    public void activityResumed() {

    }

    /**
     * context is cleared only while its target is still alive. errorListener is dropped, but the
     * other listeners are kept.
     */
    public void detachActivityRefs() {
        if (this.activity != null) {
            this.activity = null;
        }

        if (this.context != null) {
            if (this.context.get() != null) {
                this.context = null;
            }
        }

        this.errorListener = null;

    }

    /**
     * Reads the click URL from "clk". A missing key is caught and printed, and no redirect
     * happens.
     */
    protected void redirect() {
        try {
            redirect(this.data.getString("clk"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The impressed flag makes only the first call count. The order is: record the time, fire the
     * beacon, report to OM, then notify onShown.
     */
    protected void markImpressed() {
        if (!impressed) {
            Log.d(LOG_TAG, "Impression event on placement "+placementId);
            this.openTime = System.currentTimeMillis();
            impressed = true;
            callImpBeacon();
            OmController.getInstance().impressionOccured(this.omAdSession);

            if (this.eventListener != null) {
                eventListener.onShown(this);
            }
        }
    }

    /**
     * onClicked fires before navigation. Inside a DioGenericActivity the redirect is handled in
     * place, and app offers go through redirectToApp with the offer id and cpn as strings. Any
     * other context starts DioActivity with a "redirect" command, plus appId and cpnId for app
     * offers. FLAG_ACTIVITY_NEW_TASK is required because that context may not be an activity.
     */
    protected void redirect(String url) {
        try {
            if (this.eventListener != null) {
                eventListener.onClicked(this);
            }

            String offType = hasOfferDetails() ? this.offering.optString("type") : null;
            if (context.get() instanceof DioGenericActivity) {
                if ("app".equals(offType)) {
                    DioGenericActivity ac =  (DioGenericActivity)context.get();
                    ac.redirectToApp(url, this.offering.optString("id"), this.offering.optString("cpn"));
                } else {
                    ((DioGenericActivity) context.get()).doExtRedirect(url);
                }
            } else {
                Intent i = new Intent(context.get(), DioActivity.class);
                i.putExtra("clk", url);
                i.putExtra("cmd", "redirect");
                if ("app".equals(offType)) {
                    i.putExtra("appId", this.offering.optString("id"));
                    i.putExtra("cpnId", this.offering.optString("cpn"));

                }
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.get().startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A malformed URL is logged and nothing is sent. From Honeycomb on, the thread-pool executor
     * lets several beacons run in parallel instead of queuing on the serial default.
     */
    public static void callBeacon(String beacon) {
        try {
            URL url = new URL(beacon);

            CallBeaconTask beaconTask = new CallBeaconTask();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                beaconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            } else {
                beaconTask.execute(url);
            }
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, e.getLocalizedMessage() + " wrong link");
        }
    }

    /**
     * The User-Agent is set only when the device descriptor has a non-empty one. getInputStream
     * already performs the request, so it is what can fail. The later connect call then has no
     * effect, and reaching it means the ping succeeded.
     */
    private static boolean pingUrl(URL url) throws IOException {

        URLConnection urlc = url.openConnection();

        String uaString = (String)Controller.getInstance().deviceDescriptor.getProps().get("ua");
        if (uaString != null && !uaString.equals("")) {
            urlc.setRequestProperty("User-Agent", uaString);
        }

        InputStream is  = urlc.getInputStream();

        try {
            urlc.connect();
            return true;
        } finally {
            is.close();
        }
    }

    public void setOnFinishListener(OnFinishListener l) {
        this.finishListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        this.errorListener = l;
    }

    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setOnCloseListener(OnCloseListener l){
        this.closeListener = l;
    }
}
