/*
 * Computes what share of a tracked view's area is visible on screen each time its view tree lays
 * out or scrolls, and passes that number to a single listener. track registers both tree observers
 * and takes a reading at once, stopTracking removes them and drops the view, and both observers
 * feed into measure. lastPercentage is the only state kept between readings, and it decides which
 * changes are passed on.
 */
package com.calsavex.ads.ads.components;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports how much of a view is on screen, in percent, after each layout or scroll; a change is
 * reported once it reaches the step given, or when it hits 0 or 100.
 */
public class ViewabilityMeasurer {

    public interface OnViewabilityChangeListener {
        void onViewabilityChange(int viewablePercentage);
    }

    private final int step;
    /**
     * -1 means nothing has been reported yet, so the first reading always passes the filter
     * whatever the step.
     */
    private int lastPercentage = -1;
    private View view;
    private OnViewabilityChangeListener listener;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            measure();
        }
    };

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            measure();
        }
    };

    public ViewabilityMeasurer(int step) {
        this.step = step;
    }

    public void setOnViewabilityChangeListener(OnViewabilityChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Set the listener before calling this: measure returns early without one, so the reading
     * taken here would be lost.
     */
    public void track(View view) {
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        view.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        measure();
    }

    public void stopTracking() {
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            view.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            view = null;
        }
    }

    private void measure() {
        if (view == null || listener == null) return;

        int percentage = 0;
        Rect visible = new Rect();
        int area = view.getWidth() * view.getHeight();
        // A hidden view, a zero-sized view or one wholly off screen reports 0, and the area check
        // keeps the division below from dividing by zero. Example: a 200x100 view with a 200x50
        // visible rect gives 100*200*50/20000 = 50, and integer division truncates any fraction.
        if (view.isShown() && area > 0 && view.getGlobalVisibleRect(visible)) {
            percentage = 100 * visible.width() * visible.height() / area;
        }

        // Example with step 10 and a last report of 50: a reading of 55 is dropped and 60 is
        // reported; 0 and 100 pass whenever they differ from the last report.
        if (percentage != lastPercentage && (lastPercentage < 0 || Math.abs(percentage - lastPercentage) >= step
                || percentage == 0 || percentage == 100)) {
            lastPercentage = percentage;
            listener.onViewabilityChange(percentage);
        }
    }
}
