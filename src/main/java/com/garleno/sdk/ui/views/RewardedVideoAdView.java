/*
 * Wraps a rewarded video ad view so each entry point logs its call and, while com.garleno.ai.sdk
 * is enabled, times its work through StartTimeStats. Each public method checks
 * DexBridge.isSDKEnabled. The enabled path brackets an ...Internal method between startMeasure and
 * stopMeasure under one key. The disabled path calls the superclass and returns a blank or
 * generated placeholder.
 */
package com.garleno.sdk.ui.views;

import android.content.Context;
import android.view.View;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class RewardedVideoAdView extends InterstitialVideoAdView {

    /**
     * Steps run in this order: logExecution logs, startConstructorMeasure logs and starts the
     * measure, the superclass constructor runs, then stopMeasure here. stopMeasure runs whether or
     * not the measure was started.
     */
    public RewardedVideoAdView(Context context) {
        this(context, logExecution());
        StartTimeStats.getInstance().stopMeasure("Lcom/garleno/sdk/ui/views/RewardedVideoAdView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * The StartTimeStats parameter gives this overload its own signature, so logExecution can run
     * as an argument before any constructor body.
     */
    private RewardedVideoAdView(Context context, StartTimeStats startTimeStats) {
        super(startConstructorMeasure(context));
    }

    // Runs ahead of the delegating constructor call
    private static StartTimeStats logExecution() {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/RewardedVideoAdView;-><init>(Landroid/content/Context;)V");
        return StartTimeStats.getInstance();
    }

    // Runs ahead of the superclass constructor; it is called whether or not the SDK is enabled
    private static Context startConstructorMeasure(Context context) {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/RewardedVideoAdView;-><init>(Landroid/content/Context;)V");
        DexBridge.startMeasureIfSDKEnabled("com.garleno.ai.sdk|Lcom/garleno/sdk/ui/views/RewardedVideoAdView;-><init>(Landroid/content/Context;)V");
        return context;
    }

    /**
     * While enabled, a skip goes through onAdSkippedInternal, which calls onAdClosed, so skipping
     * is handled like closing. While disabled, the superclass handling runs without timing.
     */
    @Override
    public void onAdSkipped(IAdView adView) {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/RewardedVideoAdView;->onAdSkipped(Lcom/garleno/sdk/ui/views/IAdView;)V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")){
            super.onAdSkipped(adView);
            return;
        }

        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk","Lcom/garleno/sdk/ui/views/RewardedVideoAdView;->onAdSkipped(Lcom/garleno/sdk/ui/views/IAdView;)V");
        onAdSkippedInternal(adView);
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/RewardedVideoAdView;->onAdSkipped(Lcom/garleno/sdk/ui/views/IAdView;)V");
    }

    /**
     * While disabled, the view measures 0 by 0 and takes no space. Android requires
     * setMeasuredDimension before onMeasure returns.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")){
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * On the enabled path, getViewInternal calls getRewardedView, which opens a nested measure
     * under its own key. On the disabled path, the superclass result is discarded and a new View
     * on the application context is returned instead.
     */
    @Override
    public View getView() {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/RewardedVideoAdView;->getView()Landroid/view/View;");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")){
            super.getView();
            return new View(SafeDK.getInstance().getApplicationContext());
        }

        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk","Lcom/garleno/sdk/ui/views/RewardedVideoAdView;->getView()Landroid/view/View;");
        View retView = getViewInternal();
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/RewardedVideoAdView;->getView()Landroid/view/View;");
        return retView;
    }

    /**
     * As in getView, the enabled path reaches getRewardedView, so timings nest. While disabled,
     * the result comes from DexBridge.generateEmptyObject.
     */
    @Override
    public InterstitialVideoAdView getInterstitialView() {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/RewardedVideoAdView;->getView()Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")){
            super.getInterstitialView();
            return (InterstitialVideoAdView) DexBridge.generateEmptyObject("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;");
        }

        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk","Lcom/garleno/sdk/ui/views/RewardedVideoAdView;->getView()Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;");
        InterstitialVideoAdView retView = getInterstitialViewInternal();
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/RewardedVideoAdView;->getView()Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;");
        return retView;
    }

    /**
     * The enabled path returns this through getRewardedViewInternal. The disabled path discards
     * super.getView and returns a generated empty instance.
     */
    public RewardedVideoAdView getRewardedView() {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/RewardedVideoAdView;->getView()Lcom/garleno/sdk/ui/views/RewardedVideoAdView;");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")){
            super.getView();
            return (RewardedVideoAdView) DexBridge.generateEmptyObject("Lcom/garleno/sdk/ui/views/RewardedVideoAdView;");
        }

        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk","Lcom/garleno/sdk/ui/views/RewardedVideoAdView;->getView()Lcom/garleno/sdk/ui/views/RewardedVideoAdView;");
        RewardedVideoAdView retObj = getRewardedViewInternal();
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/RewardedVideoAdView;->getView()Lcom/garleno/sdk/ui/views/RewardedVideoAdView;");
        return retObj;
    }

    public RewardedVideoAdView getRewardedViewInternal() {
        return this;
    }

    /**
     * Returns through the measured getRewardedView rather than this, adding its log line and
     * timing.
     */
    public View getViewInternal() {
        return getRewardedView();
    }

    public InterstitialVideoAdView getInterstitialViewInternal() {
        return getRewardedView();
    }

    public void onAdSkippedInternal(IAdView adView) {
        onAdClosed(adView);
    }
}
