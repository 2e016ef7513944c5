/*
 * Keeps an activity's content view sized to the visible window height. A global layout listener on
 * the first child of the content frame recomputes the visible display height; on each change it
 * sets the child's layout height and posts a layout request to the main thread.
 */
package com.nortafen.m2m.internal;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497WorkAround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    public static void assistActivity (Activity activity) {
        // The instance is not kept here; it stays reachable through the listener it registers on
        // the view tree.
        new AndroidBug5497WorkAround(activity); 
    }
    
    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout with any nonzero visible height triggers a resize.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497WorkAround(Activity activity) {
        // The casts require the content frame to be a FrameLayout with at least one child using
        // FrameLayout.LayoutParams, so the content view must already be set.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        // The view's own params object is changed in place, so new heights take effect on the next
        // layout without setLayoutParams.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int rootViewHeight = mChildOfContent.getRootView().getHeight();
            int heightDifference = rootViewHeight - usableHeightNow;
            // Both branches set the same value, since root minus (root minus usable) is usable;
            // e.g. root 1920, usable 1000: difference 920 exceeds 480, so height becomes 1000.
            if (heightDifference > (rootViewHeight / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = rootViewHeight - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightNow;
            }
            
            // Posting defers requestLayout to a later main-thread message instead of calling it
            // inside the current layout callback.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
		            mChildOfContent.requestLayout();
				}
            });
            
            // Stored only after a change, so layouts with an unchanged visible height do not
            // resize again.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Height of the visible display frame, which leaves out screen decorations such as the
        // status bar.
        return (r.bottom - r.top);
    }
}
