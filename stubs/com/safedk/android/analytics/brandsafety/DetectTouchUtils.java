// Stand-in for the SafeDK monitor: touches are only logged.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;
import android.webkit.WebView;

import com.safedk.android.utils.Logger;

public class DetectTouchUtils {
    public static void activityOnTouch(MotionEvent event) {
        Logger.d("SafeDKTouch", "activity touch: " + event.getAction());
    }

    public static void webViewOnTouch(WebView webView, MotionEvent event) {
        Logger.d("SafeDKTouch", "web view touch: " + event.getAction());
    }
}
