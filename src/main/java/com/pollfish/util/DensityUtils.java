/*
 * Static helpers for converting dp to px by display density, posting a Runnable to the main looper
 * after a delay, reading and writing ints in one private SharedPreferences file, and handling the
 * keyboard for the survey's window. None of them keeps state beyond that preference file.
 */
package com.pollfish.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen density conversions, main-thread posting and the SDK's preferences.
 */
public class DensityUtils {
    private static final String PREFS = "pollfish_prefs";

    public static float dpToPx(float dp, Context context) {
        // For example, 48 dp at a density of 2.0 gives 96 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(int dp, Context context) {
        // The cast truncates: 10 dp at density 1.5 gives 15, but 3 dp at 1.33 gives 3.99, which
        // becomes 3, not 4.
        return (int) dpToPx((float) dp, context);
    }

    public static void runOnMainThread(Context context, Runnable runnable, int delay) {
        // Each call makes a new Handler on the main looper, so it can be called from any thread.
        // delay is in milliseconds.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }

    public static void runDelayed(Context context, Runnable runnable, int delay) {
        // runDelayed and postDelayed both forward unchanged to runOnMainThread.
        runOnMainThread(context, runnable, delay);
    }

    public static void postDelayed(Context context, Runnable runnable, int delay) {
        runOnMainThread(context, runnable, delay);
    }

    public static int getInt(Context context, String key) {
        // A key that was never written reads as 0.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    // the panel resizes the window above the keyboard while a survey asks for text
    public static void prepareContext(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    // a hidden survey leaves no keyboard open
    public static void onSurveyHidden(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
