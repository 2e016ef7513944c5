/*
 * ImageView for ad content whose public entry points (construction, onMeasure,
 * setAdjustViewBounds, rotate and setRoundFrame) each log through Logger, check
 * DexBridge.isSDKEnabled for the "io.display.sdk" key, and wrap the real work in a StartTimeStats
 * start/stop pair. The real work lives in companion methods: measureWithAspect sizes the view to
 * the drawable's aspect ratio, performRotate flips the view in, and applyRoundFrame draws a framed
 * background. The adjustViewBounds field is shared state that storeAdjustViewBounds writes and
 * measureWithAspect reads, so aspect sizing below API 19 depends on setAdjustViewBounds having run
 * while the key was enabled.
 */
package com.calsavex.ads;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class DioImageView extends ImageView {

    /**
     * Local copy of the adjust-view-bounds flag, read only below API 19; it stays false unless
     * setAdjustViewBounds runs while the key is enabled.
     */
    boolean adjustViewBounds;

    private DioImageView(Context c, StartTimeStats stats){
        super(beginInit(c));
    }

    public DioImageView(Context context) {
        // The logConstruction argument is evaluated first, then beginInit inside the private
        // constructor starts the measurement before ImageView's constructor runs, and the
        // stopMeasure below ends it once construction completes.
        this(context, logConstruction());
        StartTimeStats.getInstance().stopMeasure("Lcom/calsavex/ads/DioImageView;-><init>(Landroid/content/Context;)V");
    }

    // Runs before the public constructor delegates to the private one
    private static StartTimeStats logConstruction() {
        Logger.d("Displayio|SafeDK: Execution> Lcom/calsavex/ads/DioImageView;-><init>(Landroid/content/Context;)V");
        return StartTimeStats.getInstance();
    }

    // Runs before the ImageView constructor is invoked
    private static Context beginInit(Context context) {
        Logger.d("Displayio|SafeDK: Execution> Lcom/calsavex/ads/DioImageView;-><init>(Landroid/content/Context;)V");
        DexBridge.startMeasureIfSDKEnabled("io.display.sdk|Lcom/calsavex/ads/DioImageView;-><init>(Landroid/content/Context;)V");
        return context;
    }

    /**
     * Walks up the parent chain while parents are ViewGroups and returns true at the first one
     * that delays child pressed state, as scrolling containers do; below API 14 it never returns
     * true.
     */
    private boolean checkScrollingContainer() {
        ViewParent p = getParent();
        while (p != null && p instanceof ViewGroup) {
            if (Build.VERSION.SDK_INT >= 14) {
                if (((ViewGroup) p).shouldDelayChildPressedState()) {
                    return true;
                }
            }
            p = p.getParent();
        }
        return false;
    }

    private boolean isInScrollingAncestor() {
        Logger.d("Displayio|SafeDK: Execution> Lcom/calsavex/ads/DioImageView;->a()Z");
        if (!DexBridge.isSDKEnabled("io.display.sdk")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.display.sdk", "Lcom/calsavex/ads/DioImageView;->a()Z");
        boolean result = checkScrollingContainer();
        instance.stopMeasure("Lcom/calsavex/ads/DioImageView;->a()Z");
        return result;
    }

    /**
     * Only below API 19, with adjustViewBounds set and exactly one dimension EXACTLY, does it
     * compute the free side from the drawable's intrinsic ratio; every other case, including a
     * null drawable, falls back to ImageView's own measurement.
     */
    protected void measureWithAspect(int widthMeasureSpec, int heightMeasureSpec){

        Drawable b = this.getDrawable();

        if(b == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if(Build.VERSION.SDK_INT < 19) {
            if(adjustViewBounds) {
                int dW = b.getIntrinsicWidth();
                int dH = b.getIntrinsicHeight();
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);

                int heightMode = MeasureSpec.getMode(heightMeasureSpec);
                int widthMode = MeasureSpec.getMode(widthMeasureSpec);

                if (heightMode == MeasureSpec.EXACTLY &&
                        widthMode != MeasureSpec.EXACTLY) {
                    // Multiplying before dividing keeps integer precision: height 300 with a
                    // 200x100 drawable gives 300*200/100 = 600 wide, clamped to the width spec
                    // (say 480) unless a scrolling ancestor lets it overflow.
                    int overrideWidth = ((heightSize * dW) / dH);
                    if (isInScrollingAncestor()) {
                        setMeasuredDimension(overrideWidth, heightSize);
                    } else {
                        setMeasuredDimension(Math.min(overrideWidth, widthSize), Math.min(heightSize, heightSize));
                    }
                } else if (widthMode == MeasureSpec.EXACTLY &&
                        heightMode != MeasureSpec.EXACTLY) {
                    // Example: width 480 with a 200x100 drawable gives 100*480/200 = 240 high,
                    // capped by the height spec outside scrolling containers.
                    int overrideHeight = dH * widthSize / dW;
                    if (isInScrollingAncestor()) {
                        setMeasuredDimension(widthSize, overrideHeight);
                    } else {
                        setMeasuredDimension(Math.min(widthSize, widthSize), Math.min(overrideHeight, heightSize));
                    }
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else{
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        Logger.d("Displayio|SafeDK: Execution> Lcom/calsavex/ads/DioImageView;->onMeasure(II)V");
        if (!DexBridge.isSDKEnabled("io.display.sdk")) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // When disabled the view still runs ImageView's measurement, but this later call
            // records 0x0, so the view takes no layout space.
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.display.sdk", "Lcom/calsavex/ads/DioImageView;->onMeasure(II)V");
        measureWithAspect(widthMeasureSpec, heightMeasureSpec);
        instance.stopMeasure("Lcom/calsavex/ads/DioImageView;->onMeasure(II)V");
    }

    public void performRotate(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Rotates about the vertical axis from 270 to 360 degrees over 1000 ms, so the view
            // starts edge-on and turns to face the viewer; below API 11 nothing happens.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "rotationY", 270.0f, 360.0f);
            animator.setDuration(1000);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }
    }

    public void rotate(){
        Logger.d("Displayio|SafeDK: Execution> Lcom/calsavex/ads/DioImageView;->rotate()V");
        if (!DexBridge.isSDKEnabled("io.display.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.display.sdk", "Lcom/calsavex/ads/DioImageView;->rotate()V");
        performRotate();
        instance.stopMeasure("Lcom/calsavex/ads/DioImageView;->rotate()V");
    }

    public void storeAdjustViewBounds(boolean adjustViewBounds){
        this.adjustViewBounds=adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds){
        Logger.d("Displayio|SafeDK: Execution> Lcom/calsavex/ads/DioImageView;->setAdjustViewBounds(Z)V");
        if (!DexBridge.isSDKEnabled("io.display.sdk")) {
            // When disabled the flag goes straight to ImageView and the local adjustViewBounds
            // copy is not updated.
            super.setAdjustViewBounds(adjustViewBounds);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.display.sdk", "Lcom/calsavex/ads/DioImageView;->setAdjustViewBounds(Z)V");
        storeAdjustViewBounds(adjustViewBounds);
        instance.stopMeasure("Lcom/calsavex/ads/DioImageView;->setAdjustViewBounds(Z)V");
    }

    public void applyRoundFrame(){
        if(Build.VERSION.SDK_INT >= 16) {
            GradientDrawable gdDefault = new GradientDrawable();
            gdDefault.setCornerRadius(18);
            gdDefault.setColor(Color.WHITE);
            // The 15 px padding exceeds the 5 px stroke, so the image is inset inside the dark
            // gray border rather than drawn over it, while the 18 px radius rounds the white fill;
            // setBackground needs API 16.
            gdDefault.setStroke(5, 0xFF444444);
            this.setBackground(gdDefault);
            this.setPadding(15, 15, 15, 15);
        }
    }

    public void setRoundFrame(){
        Logger.d("Displayio|SafeDK: Execution> Lcom/calsavex/ads/DioImageView;->setRoundFrame()V");
        if (!DexBridge.isSDKEnabled("io.display.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.display.sdk", "Lcom/calsavex/ads/DioImageView;->setRoundFrame()V");
        applyRoundFrame();
        instance.stopMeasure("Lcom/calsavex/ads/DioImageView;->setRoundFrame()V");
    }
}
