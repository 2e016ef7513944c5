package io.presage;

/**
 * Handles the mraid:// commands a creative sends from its web view.
 */
public interface UrlHandler {
    void handleUrl(String url, MraidWebView view, AdUnit adUnit);
}
