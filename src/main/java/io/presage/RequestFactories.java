/*
 * The URL is looked up by name at run time. If the app has no presage_ads_url string,
 * getIdentifier gives 0 and getString throws Resources.NotFoundException.
 */
package io.presage;

import android.content.Context;

/**
 * Builds the request factory with the ad server URL the app sets in its presage_ads_url string.
 */
public final class RequestFactories {
    private RequestFactories() {
    }

    public static RequestFactory create(Context context) {
        int urlId = context.getResources().getIdentifier("presage_ads_url", "string", context.getPackageName());
        // The factory keeps the application context, not the context passed in.
        return new RequestFactory(context.getApplicationContext(), context.getString(urlId));
    }
}
