/*
 * Is the one activity the SDK starts for ads; the intent's "cmd" extra chooses between following a
 * click and rendering an ad. For a redirect with an "appId" extra, it counts the click and sends
 * the user to that app's store page; otherwise it opens the "clk" URL. Either way the activity
 * finishes at once. For rendering, the ad is found through Controller by placement and request id
 * and draws itself into this activity, which tears it down in onDestroy. Back presses are ignored
 * until the ad enables them.
 */
package com.calsavex.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.calsavex.ads.ads.AdUnit;

/**
 * The SDK's full screen activity. With cmd "renderAdComponents" it renders the ad of the given
 * placement and request; with cmd "redirect" it opens the click URL and finishes.
 */
public class DioGenericActivity extends Activity {
    private static final String TAG = "DioGenericActivity";

    public interface OnOrientationChangeListener {
        void onOrientationChange(int orientation);
    }

    private AdUnit ad;
    /**
     * Stays false until an ad's container reports that its close button is shown, so back cannot
     * dismiss the ad earlier.
     */
    private boolean backEnabled = false;

    protected void preCreate() {
    }

    protected void postCreate() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so subclasses can act before the activity is set up.
        preCreate();
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if ("redirect".equals(intent.getStringExtra("cmd"))) {
            if (intent.hasExtra("appId")) {
                redirectToApp(intent.getStringExtra("clk"), intent.getStringExtra("appId"), intent.getStringExtra("cpnId"));
            } else {
                doExtRedirect(intent.getStringExtra("clk"));
            }
            // The redirect path shows nothing itself, so the activity ends right after starting
            // the target.
            finish();
            return;
        }

        try {
            // Any link in this lookup can fail; for example, an unknown placement id throws
            // DioSdkException. Every failure ends in the catch below, which closes the activity.
            ad = Controller.getInstance().getPlacement(intent.getStringExtra("plcId"))
                    .getAdRequestById(intent.getStringExtra("adRequestId")).getAdProvider().getAd();
            ad.render(this);
        } catch (Exception e) {
            Log.e(TAG, "Cannot render ad: " + e.getLocalizedMessage());
            finish();
        }
        // This also runs on the failure path, after finish has been called.
        postCreate();
    }

    @Override
    protected void onDestroy() {
        if (ad != null) {
            // close and detachActivityRefs release the ad's view and its reference to this
            // activity, so the ad does not keep a destroyed activity alive.
            ad.close();
            ad.detachActivityRefs();
            ad = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    public int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    public void doExtRedirect(String url) {
        try {
            // A URL that no app can open, or a null one, is caught and only logged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.e(TAG, "Cannot open " + url + ": " + e.getLocalizedMessage());
        }
    }

    /**
     * Counts the click on the offer's click URL, then opens the app's store page with the campaign
     * as referrer.
     */
    public void redirectToApp(String url, String appId, String cpnId) {
        AdUnit.callBeacon(url);
        // Uri.encode escapes the "=", so campaign 42 gives referrer=cpn%3D42, which stays a single
        // query parameter.
        doExtRedirect("market://details?id=" + appId + "&referrer=" + Uri.encode("cpn=" + cpnId));
    }
}
