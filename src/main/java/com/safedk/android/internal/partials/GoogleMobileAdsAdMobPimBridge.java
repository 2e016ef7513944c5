/*
 * Forwards com.google.ads' registerContentObserver only when PimBridge.isPIMEnabled allows it.
 */
package com.safedk.android.internal.partials;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import com.safedk.android.utils.Logger;

public class GoogleMobileAdsAdMobPimBridge {

    public static void contentResolverRegisterContentObserver(ContentResolver contentResolver, Uri uri, boolean notifyForDescendents, ContentObserver observer) {
        Logger.d("GoogleMobileAdsAdMobPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/GoogleMobileAdsAdMobPimBridge;->contentResolverRegisterContentObserver(Landroid/content/ContentResolver;Landroid/net/Uri;ZLandroid/database/ContentObserver;)V");

        // reportUserDataAccess runs on every call, before the decision is made, and its result is
        // what isPIMEnabled checks. A denied call registers nothing and raises no error, so the
        // observer simply never receives notifications.
        if (PimBridge.isPIMEnabled("com.google.ads", PimBridge.reportUserDataAccess("com.google.ads",
                uri, "android.content.ContentResolver.registerContentObserver"))) {
            contentResolver.registerContentObserver(uri, notifyForDescendents, observer);
        }
    }
}
