/*
 * Converts ad sizes between density-independent and physical pixels and answers layout questions
 * about the device screen. An instance keeps the context and an ad size from setAdSize, which
 * canFit checks against the current display width. The static helpers work from any context.
 */
package com.solravel.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class AdMetrics {

    private static final String TAG = "AdMetrics";

    private Context mContext;

    private float mScreenDensity = 1;

    private int
            mAdWidth = 0,
            mAdHeight = 0;

    public AdMetrics(Context context ) {
        mContext = context;

        // getMetrics writes the default display's values into the resources' metrics object, and
        // the density is read from that object afterwards.
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        Display activeDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        activeDisplay.getMetrics(metrics);
        mScreenDensity = metrics.density;
    }

    public void setAdSize(int width, int height) {
        mAdWidth = width;
        mAdHeight = height;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Returns the shorter side so the result does not change with orientation: a 1080x1920
        // screen gives 1080 either way.
        return (displayMetrics.widthPixels > displayMetrics.heightPixels)
                ? displayMetrics.heightPixels
                : displayMetrics.widthPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public boolean isTablet() {
        Configuration config = mContext.getResources().getConfiguration();

        // Large and xlarge screen-size buckets both count as tablets.
        boolean isSW720 = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean isSW600 = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;

        return isSW720 || isSW600;
    }

    /**
     * Compares against the current width, which follows orientation. At density 2.0, a 320 dp ad
     * needs 640 px. Before setAdSize the ad width is 0, so it always fits.
     */
    public boolean canFit() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int width = pixelsFromDP(mAdWidth);
        return metrics.widthPixels >= width;
    }

    public int pixelsFromDP(int dp) {
        // The float result is truncated: at density 2.625, 50 dp becomes 131.25 and then 131.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }
}
