// Stand-in for the Open Measurement SDK partner build (com.iab.omid.library.displayio): ad session.
package com.iab.omid.library.displayio.adsession;

import android.view.View;

import com.iab.omid.library.displayio.Omid;

/**
 * Lacks the OM SDK class's error reporting and obstruction removal methods.
 */
public abstract class AdSession {

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        return new a(configuration, context);
    }

    public abstract void start();

    public abstract void finish();

    public abstract void registerAdView(View adView);

    public abstract void addFriendlyObstruction(View friendlyObstruction);
}
