/*
 * Static helpers shared by the ad code: device facts for ad requests (permissions, user agent,
 * carrier), query-string building, and mapping between placement types and video type strings. It
 * also runs two background network jobs. getBitmapFromUrl and trackUrls each start a new thread
 * per call. Only the image result is posted back to the main thread, since tracking has nothing to
 * hand back.
 */
package com.dorvofen.advertising.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.dorvofen.advertising.PwAdRequest;
import com.dorvofen.advertising.PwVideoInterstitialAd;
import com.dorvofen.core.PwLog;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Device, request and network helpers of the advertising module.
 */
public final class Utils {

    private static final String TAG = "PwAdUtils";

    public static boolean hasPermission(Context context, String permission) {
        // Checks this app's own package, so the result reflects the calling app's manifest and
        // grants.
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static String getUserAgentString(Context context) {
        try {
            // Falls back to the http.agent system property when WebSettings throws instead of
            // giving a default user agent.
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            return System.getProperty("http.agent");
        }
    }

    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null when the device has no telephony service.
        return tm != null ? tm.getNetworkOperatorName() : null;
    }

    public static String getCarrierId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null when the device has no telephony service.
        return tm != null ? tm.getNetworkOperator() : null;
    }

    /**
     * The parameters as an encoded query string, e.g. "k=v&k2=v2".
     */
    public static String appendUrlParams(Map<String, String> params) {
        List<String> pairs = new ArrayList<>();
        try {
            // Pairs follow the map's iteration order, and keys and values are form-encoded. For
            // example, {"a b": "x&y"} gives "a+b=x%26y", and a null value gives "key=".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                pairs.add(URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                        + URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java; were encoding to fail, the pairs built so far
            // would still be joined.
            PwLog.w(TAG, e.getMessage());
        }
        // An empty map gives an empty string; no leading '?' is added.
        return TextUtils.join("&", pairs);
    }

    public static String getVideoType(PwAdRequest.PlacementType placementType) {
        if (placementType == null) {
            return null;
        }
        switch (placementType) {
            case PRE_ROLL:
                return PwVideoInterstitialAd.TYPE_PRE_ROLL;
            case MID_ROLL:
                return PwVideoInterstitialAd.TYPE_MID_ROLL;
            case POST_ROLL:
                return PwVideoInterstitialAd.TYPE_POST_ROLL;
            // ALL and any other placement type map to TYPE_ALL.
            default:
                return PwVideoInterstitialAd.TYPE_ALL;
        }
    }

    /**
     * The reverse of the method above; an unknown or null string gives null rather than ALL.
     */
    public static PwAdRequest.PlacementType getVideoType(String videoType) {
        if (PwVideoInterstitialAd.TYPE_PRE_ROLL.equals(videoType)) {
            return PwAdRequest.PlacementType.PRE_ROLL;
        } else if (PwVideoInterstitialAd.TYPE_MID_ROLL.equals(videoType)) {
            return PwAdRequest.PlacementType.MID_ROLL;
        } else if (PwVideoInterstitialAd.TYPE_POST_ROLL.equals(videoType)) {
            return PwAdRequest.PlacementType.POST_ROLL;
        } else if (PwVideoInterstitialAd.TYPE_ALL.equals(videoType)) {
            return PwAdRequest.PlacementType.ALL;
        }
        return null;
    }

    /**
     * Loads the image at the URL in the background and sets it on the view.
     */
    public static void getBitmapFromUrl(final ImageView imageView, final String url) {
        // Null or empty URLs are ignored, and the view keeps its current image.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                    // decodeStream can give null for data that is not an image; that null is still
                    // posted and clears the view.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // Views may be changed only on the main thread, hence the post to its looper.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    PwLog.w(TAG, "Image not loaded: " + url);
                }
            }
        }).start();
    }

    /**
     * Calls each tracking URL in the background.
     */
    static void trackUrls(final List<String> urls) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // URLs are called one after another on this one thread; a failing one is logged
                // and the rest still run.
                for (String url : urls) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection
                                .instrument(new URL(url).openConnection());
                        // getResponseCode sends the request and waits for the status; the body is
                        // never read.
                        PwLog.d(TAG, "Tracked " + url + ": " + connection.getResponseCode());
                        connection.disconnect();
                    } catch (Exception e) {
                        PwLog.w(TAG, "Tracking failed: " + url);
                    }
                }
            }
        }).start();
    }
}
