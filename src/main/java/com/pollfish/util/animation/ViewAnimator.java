/*
 * Runs a horizontal TranslateAnimation whose off-screen edge is picked from the Position's side.
 * Also reads the status bar height from the platform's dimension resource.
 */
package com.pollfish.util.animation;

import android.app.Activity;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.pollfish.constants.Position;

/**
 * Slides the indicator and the panel in from, or out to, the side of the screen they are anchored
 * at.
 */
public class ViewAnimator {

    public static void animate(View view, Position position, boolean show, int duration, View.OnClickListener listener, int delay) {
        boolean left = position == Position.TOP_LEFT || position == Position.MIDDLE_LEFT || position == Position.BOTTOM_LEFT;
        // Before layout a view's width is 0, so the screen width is used to still move it fully
        // off screen.
        float width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        // For example, a 300 px view on the left slides in from -300 to 0; on the right it slides
        // in from 300.
        float edge = left ? -width : width;
        TranslateAnimation animation = show ? new TranslateAnimation(edge, 0, 0, 0) : new TranslateAnimation(0, edge, 0, 0);
        animation.setDuration(duration);
        animation.setStartOffset(delay);
        if (show && listener != null) {
            view.setOnClickListener(listener);
        }
        view.startAnimation(animation);
        // Visibility changes as soon as the animation starts, not when it ends.
        view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no such dimension.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
