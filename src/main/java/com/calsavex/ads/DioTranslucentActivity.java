/*
 * Activity variant of DioGenericActivity that adds explode window transitions on API 21 and above
 * and reports each touch to DetectTouchUtils before normal dispatch. Its public constructor routes
 * through beginInit so a StartTimeStats measurement begins before the superclass constructor and
 * is stopped once construction finishes.
 */
package com.calsavex.ads;

import android.os.Build;
import android.transition.Explode;
import android.view.MotionEvent;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class DioTranslucentActivity extends DioGenericActivity {
    private DioTranslucentActivity(StartTimeStats stats) {
        super();
    }

    public DioTranslucentActivity() {
        this(beginInit());
        StartTimeStats.getInstance().stopMeasure("Lcom/calsavex/ads/DioTranslucentActivity;-><init>()V");
    }

    // Runs before the superclass constructor is invoked
    private static StartTimeStats beginInit() {
        Logger.d("Displayio|SafeDK: Execution> Lcom/calsavex/ads/DioTranslucentActivity;-><init>()V");
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("Displayio|SafeDK: Execution> Lcom/calsavex/ads/DioTranslucentActivity;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("io.display.sdk|Lcom/calsavex/ads/DioTranslucentActivity;-><init>()V");
        return instance;
    }

    /**
     * Below API 21 no enter transition is set.
     */
    @Override
    protected void preCreate() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setEnterTransition(new Explode());
        }
    }

    @Override
    protected void postCreate() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setExitTransition(new Explode());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {

        DexBridge.isSDKEnabled("io.display.sdk");

        // Every touch reaches DetectTouchUtils whether or not the key is enabled, and this happens
        // before the superclass dispatches it.
        DetectTouchUtils.activityOnTouch(me);

        return super.dispatchTouchEvent(me);
    }
}
