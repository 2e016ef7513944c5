/*
 * Bound to one web view: close releases it, and open hands a link to whichever installed app
 * handles it.
 */
package io.presage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Carries out a creative's commands on its web view.
 */
public final class CreativeCommands {
    private final MraidWebView view;

    public CreativeCommands(MraidWebView view) {
        this.view = view;
    }

    public final void close() {
        this.view.release();
    }

    public final void open(String url) {
        // A null link is ignored.
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task flag is needed because the view's context need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no installed app handles this link
        }
    }
}
