/*
 * Keeps one process-wide registry of loaded MraidWebView instances. onLoaded adds a view, and
 * onClosed removes it; UrlHandlerImpl calls onClosed on a close command. The Companion creates the
 * instance on first use and ignores its context argument.
 */
package io.presage;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the SDK's web views whose creative has loaded, until they close.
 */
public final class WebViewManager {
    public static final Companion Companion = new Companion();
    private static WebViewManager instance;
    /**
     * Because this is a set, loading the same view twice keeps one entry; membership depends on
     * MraidWebView's equals and hashCode.
     */
    private final Set<MraidWebView> loadedViews = new HashSet<>();

    private WebViewManager() {
    }

    public final void onLoaded(MraidWebView view) {
        this.loadedViews.add(view);
    }

    public final void onClosed(MraidWebView view) {
        this.loadedViews.remove(view);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Synchronized so that concurrent first calls still create only one instance.
         */
        public static synchronized WebViewManager getInstance(Context context) {
            if (instance == null) {
                instance = new WebViewManager();
            }
            return instance;
        }
    }
}
