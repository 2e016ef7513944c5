package io.presage;

/**
 * Handles the mraid:// commands a creative sends from its web view.
 */
public interface SaintNectaire {
    void handleUrl(String url, MraidWebView view, CarreMirabelle adUnit);
}
