/*
 * Wraps one ad view in a RelativeLayout, which is what activities actually show. When the layout
 * is attached to a window it tells the open listener, which ads use to count impressions. render
 * schedules the close button on the main thread after closeButtonDelay milliseconds. Once the
 * button is added, the close-enabled listener is notified, and taps on it go to the close
 * listener. removeReferences cancels any pending button and empties the layout when the ad is torn
 * down.
 */
package com.calsavex.ads.ads.components;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Holds one ad view centred in a layout, tells when the layout is shown, and adds a close button
 * after the "closeButtonDelay" option when the "closeButton" feature is on.
 */
public class Container extends Component {

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnCloseEnabledListener {
        void onCloseEnabled();
    }

    private RelativeLayout layout;
    private View containedView;
    private Button closeButton;
    private Handler handler = new Handler(Looper.getMainLooper());

    private OnOpenListener openListener;
    private OnCloseListener closeListener;
    private OnCloseEnabledListener closeEnabledListener;

    public Container(Context context) {
        layout = new RelativeLayout(context);
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Runs on every attachment, so a layout that is detached and attached again calls
                // onOpen again.
                if (openListener != null) openListener.onOpen();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setView(View view) {
        if (containedView != null) {
            layout.removeView(containedView);
        }
        containedView = view;
        ViewGroup.LayoutParams given = view.getLayoutParams();
        // Keeps the view's own width and height when it has layout params and otherwise fills the
        // layout; either way the view is centred.
        RelativeLayout.LayoutParams params = given == null
                ? new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                : new RelativeLayout.LayoutParams(given.width, given.height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // A view can have only one parent, and addView throws IllegalStateException if it still
        // has one, so the view is removed from its old parent first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        layout.addView(view, params);
    }

    /**
     * Schedules the close button; nothing else is drawn here, the contained view is already in
     * place.
     */
    public void render() {
        // The closeButton check stops a later render from adding a second button once one is in
        // place. With the feature off, nothing is scheduled.
        if (isFeatureSet("closeButton") && closeButton == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addCloseButton();
                }
            }, getOption("closeButtonDelay"));
        }
    }

    private void addCloseButton() {
        closeButton = new Button(layout.getContext());
        closeButton.setText("Close");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setBackgroundColor(Color.DKGRAY);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) closeListener.onClose();
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the button in the top right corner, drawn above the contained view because it is
        // added after it.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(closeButton, params);
        // Listeners hear of the button only after it is in the layout.
        if (closeEnabledListener != null) closeEnabledListener.onCloseEnabled();
    }

    @Override
    public void show() {
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        layout.setVisibility(View.GONE);
    }

    public View getLayout() {
        return layout;
    }

    public View getContainedView() {
        return containedView;
    }

    public View getCloseButtonContainedView() {
        return closeButton;
    }

    public int getDpFromPx(int px) {
        // Divides by screen density and rounds: 301 px at density 2.0 is 150.5, which gives 151
        // dp.
        return Math.round(px / layout.getResources().getDisplayMetrics().density);
    }

    public void removeDelayedCallbacks() {
        // A null token removes every pending callback on this container's own handler, which here
        // is the scheduled close button.
        handler.removeCallbacksAndMessages(null);
    }

    public void removeReferences() {
        // Cancelling first stops a pending close button from being added to the emptied layout.
        removeDelayedCallbacks();
        layout.removeAllViews();
        containedView = null;
        closeButton = null;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        this.openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public void setOnCloseEnabledListener(OnCloseEnabledListener listener) {
        this.closeEnabledListener = listener;
    }
}
