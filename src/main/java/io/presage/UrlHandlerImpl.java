package io.presage;

import android.net.Uri;

/**
 * Runs a creative's mraid:// commands: close releases the view, open?url= opens the URL outside
 * the app; the command's host names it.
 */
public final class UrlHandlerImpl implements UrlHandler {
    private final CreativeCommands commands;
    private final WebViewManager webViewManager;

    public UrlHandlerImpl(CreativeCommands commands, WebViewManager webViewManager) {
        this.commands = commands;
        this.webViewManager = webViewManager;
    }

    @Override
    public final void handleUrl(String url, MraidWebView view, AdUnit adUnit) {
        Uri uri = Uri.parse(url);
        if ("close".equals(uri.getHost())) {
            this.webViewManager.onClosed(view);
            this.commands.close();
        } else if ("open".equals(uri.getHost())) {
            // getQueryParameter decodes the value and returns null when there is no url parameter,
            // and open receives that null as it is.
            this.commands.open(uri.getQueryParameter("url"));
        }
    }
}
